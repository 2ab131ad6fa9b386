/*
 * Runs a product questionnaire. The main spinner picks sanitary pads (1) or panty liners (2),
 * which fills three answer spinners whose positions are written into a Query. The continue button
 * passes that Query to ProductValidator to get a catalog position, then replaces the main
 * container with a CatalogFragmentFR carrying that position and the type. Row 0 of each spinner is
 * a heading, so a stored 0 means unanswered. The host must be an AlwaysActivity.
 */
package com.cylevik.always.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.cylevik.always.AlwaysActivity;
import com.cylevik.always.adapters.LongSpinnerAdapter;
import com.cylevik.always.model.Query;
import com.cylevik.always.utils.Logger;
import com.cylevik.always.utils.ProductValidator;
import com.cylevik.always_android_fr.R;
import com.cylevik.moblib.utils.GoogleAnalyticsUtils;

import java.util.ArrayList;

public class ProductFragment extends Fragment {

	/**
	 * A new instance is built each time the continue button opens the catalog.
	 */
	CatalogFragmentFR catalogFragmentFR;
	Spinner spinnerQuestion, spinnerAnswer1, spinnerAnswer2, spinnerAnswer3;
	Button btnProductSelectorConitnue;
	LinearLayout linAnswers;
	Activity activity;
	LongSpinnerAdapter adapter;
	Query queryItems;
	LongSpinnerAdapter adapterAnswer1, adapterAnswer2, adapterAnswer3;
	/**
	 * Passed as the "type" argument; 0 is used when no main choice is set.
	 */
	public static final int TYPE_SERVIETTES = 1;
	public static final int TYPE_PROTEGE = 2;
	/**
	 * The last main-question position, kept so that the answer spinners reset only when the
	 * product type actually changes.
	 */
	protected int currentPos = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.product_selector, container,
				false);
		// The cast throws if the host is not an AlwaysActivity; with no activity, the bare layout
		// is returned without spinners or listeners.
		activity = (AlwaysActivity) getActivity();
		if (activity != null) {
			initViews(view);
			setSpinner();
			setOnClicks();			
		}
		return view;
	}

	private void initViews(View view) {
		if(view != null)
		{
			// A fresh Query for each view creation, so earlier answers are not carried over.
			queryItems = new Query();
			linAnswers = (LinearLayout) view.findViewById(R.id.linAnswers);
			btnProductSelectorConitnue = (Button) view
					.findViewById(R.id.btnProductSelectorConitnue);
			// Kept hidden until a product type is chosen, so checkForAnswer normally sees main
			// question 1 or 2.
			btnProductSelectorConitnue.setVisibility(View.GONE);
			spinnerQuestion = (Spinner) view
					.findViewById(R.id.spinnerMainQuestion);
			spinnerAnswer1 = (Spinner) view.findViewById(R.id.spinnerAnswer1);
			spinnerAnswer2 = (Spinner) view.findViewById(R.id.spinnerAnswer2);
			spinnerAnswer3 = (Spinner) view.findViewById(R.id.spinnerAnswer3);
		}
	}

	private void setSpinner() {
		ArrayList<String> questions = new ArrayList<String>();
		questions.add("Quel type de protection recherchez-vous ?");
		questions.add("Serviettes hygiéniques");
		questions.add("Protège-slips");

		adapter = new LongSpinnerAdapter(getActivity(),
				R.layout.spinner, questions);
		adapter.setDropDownViewResource(R.layout.spinner);
		spinnerQuestion.setAdapter(adapter);

		spinnerQuestion.setPrompt(questions.get(0));
		
		// INVISIBLE keeps the answers' space in the layout, so the screen does not jump when they
		// appear.
		linAnswers.setVisibility(View.INVISIBLE);
		spinnerQuestion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Switching between the two product types moves every answer back to its heading
				// row.
				if(position != currentPos){
					spinnerAnswer1.setSelection(0);
					spinnerAnswer2.setSelection(0);
					spinnerAnswer3.setSelection(0);
				}
				currentPos = position;
				if(position > 0){
					linAnswers.setVisibility(View.VISIBLE);
					btnProductSelectorConitnue.setVisibility(View.VISIBLE);
					// The answer adapters are rebuilt before the main question is stored.
					setAnswers(position);
					queryItems.setMainQuestion(position);
				}else{
					queryItems.setMainQuestion(0);
					linAnswers.setVisibility(View.INVISIBLE);
					btnProductSelectorConitnue.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}
	
	private void setOnClicks(){
		btnProductSelectorConitnue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoogleAnalyticsUtils.analyticsSendEvent(getActivity(), "product selector page", "tap", "find product button", 0);
				checkForAnswer();
			}
		});
	}

	/**
	 * Rebuilds all three answer spinners for the given type: the first comes from a type-specific
	 * helper, the flow wording differs by type, and the scent options are shared while their
	 * heading changes. Each spinner position is stored as it is, so the list order fixes what
	 * ProductValidator receives.
	 */
	public void setAnswers(int position){
		switch(position){
			case 1:
				setSpinnersAnswer1();
				break;
			case 2:
				setSpinnersAnswer2();
				break;
		}
		//set answer 2
		ArrayList<String> answers2 = new ArrayList<String>();
		answers2.add("Comment décririez-vous votre flux ?");
		
		if (position == 1) {
			answers2.add("Léger à normal");
			answers2.add("Normal à important");
			answers2.add("Important à très important");
		} else {
			answers2.add("Léger");
			answers2.add("Normal");
			answers2.add("Important");
		}
		
		adapterAnswer2 = new LongSpinnerAdapter(getActivity(), R.layout.spinner, answers2);
		adapterAnswer2.setDropDownViewResource(R.layout.spinner);
		spinnerAnswer2.setAdapter(adapterAnswer2);
		spinnerAnswer2.setPrompt(answers2.get(0));
		spinnerAnswer2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int pos, long id) {
				// Picking the heading row stores 0, the same value as having nothing selected.
				queryItems.setThirdQuestion(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				queryItems.setThirdQuestion(0);
			}
		});

		// set answer 3
		ArrayList<String> answers3 = new ArrayList<String>();
		if (position == 1) {
			answers3.add("Protection parfumée ou non parfumée ?");
		} else {
			answers3.add("Protège-slip parfumé ou non parfumé ?");
		}
		answers3.add("Parfumé");
		answers3.add("ActiPearlsTM");
		answers3.add("Sans odeur");

		adapterAnswer3 = new LongSpinnerAdapter(getActivity(), R.layout.spinner,answers3);
		adapterAnswer3.setDropDownViewResource(R.layout.spinner);
		spinnerAnswer3.setAdapter(adapterAnswer3);
		spinnerAnswer3.setPrompt(answers3.get(0));
		spinnerAnswer3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int pos, long id) {
				queryItems.setForthQuestion(pos);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				queryItems.setForthQuestion(0);
			}
		});
	}
	
	/**
	 * Pads list: after the heading, positions 1 to 4 go into the second question.
	 */
	private void setSpinnersAnswer1() {
		ArrayList<String> answers1 = new ArrayList<String>();
		answers1.add("Qu'est-ce que vous recherchez dans une serviette hygiénique ?");
		answers1.add("Je veux une serviette qui me protège et reste imperceptible !");
		answers1.add("Je veux une serviette qui neutralise les odeurs.");
		answers1.add("Je veux une serviette incroyablement douce.");
		answers1.add("Je veux une serviette avec laquelle je me sens vraiment rassurée.");
		
		adapterAnswer1 = new LongSpinnerAdapter(getActivity(),
				R.layout.spinner, answers1);
		adapterAnswer1.setDropDownViewResource(R.layout.spinner);
		spinnerAnswer1.setAdapter(adapterAnswer1);
		spinnerAnswer1.setPrompt(answers1.get(0));
		spinnerAnswer1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int pos, long id) {
				queryItems.setSecondQuestion(pos);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				queryItems.setSecondQuestion(0);
			}
		});
	}

	/**
	 * Liners list: positions 1 to 3 go into the same second-question field used by the pads list.
	 */
	private void setSpinnersAnswer2() {
		ArrayList<String> answers1 = new ArrayList<String>();
		answers1.add("Qu'est-ce que vous recherchez dans un protège-slip ?");
		answers1.add("Je veux un protège-slip hyper fin qui s'adapte à tous les types de sous-vêtements.");
		answers1.add("Je veux un protège-slip qui s'adapte aux mouvements de mon corps.");
		answers1.add("Je veux un protège-slip qui m'apporte confort et sensation de fraîcheur.");

		adapterAnswer1 = new LongSpinnerAdapter(getActivity(),
				R.layout.spinner, answers1);
		adapterAnswer1.setDropDownViewResource(R.layout.spinner);
		spinnerAnswer1.setAdapter(adapterAnswer1);
		spinnerAnswer1.setPrompt(answers1.get(0));
		spinnerAnswer1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int pos, long id) {
				queryItems.setSecondQuestion(pos);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				queryItems.setSecondQuestion(0);
			}
		});
	}

	
	/**
	 * The catalog position comes from ProductValidator, and the type follows the main question;
	 * for example, main question 2 gives TYPE_PROTEGE, and anything other than 1 or 2 gives 0.
	 */
	protected void checkForAnswer() {
		
		ProductValidator validator = new ProductValidator(queryItems);
		int catalogPosition = validator.getProductInt();
		Logger.elad("check for answer position: " + catalogPosition);
		int type;
		if (queryItems.getMainQuestion() == 1)
			type = TYPE_SERVIETTES;
		else if (queryItems.getMainQuestion() == 2)
			type = TYPE_PROTEGE;
		else
			type = 0;
		startCatalogGallery(type, catalogPosition);
	}

	/**
	 * Locks back navigation on the host before the switch, then passes the position, the type and
	 * the FRAGMENT_PRODUCT tag in the arguments.
	 */
	protected void startCatalogGallery(int type, int position) {
		GoogleAnalyticsUtils.analyticsSendEvent(getActivity(), "product selector result page", "tap", "enter product selector page", 0);
		((AlwaysActivity)activity).setBackLocked(true);
		catalogFragmentFR = new CatalogFragmentFR();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putInt("type", type);
		args.putString("fragment", CatalogFragmentFR.FRAGMENT_PRODUCT);
		catalogFragmentFR.setArguments(args);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		for (int i = 0; i < 100000; i++) {
		}
		// Replacing main_container and adding the change to the back stack lets a back press bring
		// this selector back.
		fragmentTransaction.replace(R.id.main_container, catalogFragmentFR);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

}
