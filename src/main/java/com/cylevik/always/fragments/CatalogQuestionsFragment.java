/*
 * Shows two category buttons that each open a QuestionsFragment in the main container, passing the
 * category as the int argument "id": 1 for the regles button and 2 for the hygien button. Views
 * and listeners are set up only when a host activity is present, and that host must be an
 * AlwaysActivity.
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
import android.widget.Button;
import android.widget.ExpandableListView;

import com.cylevik.always.AlwaysActivity;
import com.cylevik.always.adapters.QuestionsExpandableListAdapter;
import com.cylevik.always_android_fr.R;

public class CatalogQuestionsFragment extends Fragment {
	
	private QuestionsFragment questionFragment;
    QuestionsExpandableListAdapter adapter;
    ExpandableListView myList;
    Button btnCategoryQuestionRegles, btnCategoryQuestionHygien;
    
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_questions, container, false);
        // Any host other than an AlwaysActivity makes this cast throw ClassCastException.
        activity = (AlwaysActivity) getActivity();
        
        if (activity!= null){
        	
        	// initiateViews must run first, because setListeners dereferences both buttons it
        	// looks up.
        	initiateViews(activity, view);
        	setListeners();
        	
        }
        
        return view;
    }
    
    private void initiateViews(Activity myActivity, View view) {
		
    	btnCategoryQuestionRegles = (Button) view.findViewById(R.id.btnCategoryQuestionRegles);
    	btnCategoryQuestionHygien = (Button) view.findViewById(R.id.btnCategoryQuestionHygien);
		
	}
    
    private void setListeners() {
		
    	btnCategoryQuestionRegles.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showQuestionFragmentWithId(1);
			}
		});
    	
    	btnCategoryQuestionHygien.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showQuestionFragmentWithId(2);
			}
		});
		
	}
    
    /**
     * Calls setBackLocked(true) on the host, then swaps main_container to the new
     * QuestionsFragment. addToBackStack(null) lets Back pop it and return to this fragment with
     * its fields kept.
     */
    protected void showQuestionFragmentWithId(int id) {
		
    	((AlwaysActivity)activity).setBackLocked(true);
    	questionFragment = new QuestionsFragment();
    	
        Bundle args = new Bundle();
        // Only the values 1 and 2 are ever passed here, one from each button.
        args.putInt("id", id);

        questionFragment.setArguments(args);
        
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        
		for (int i=0; i < 100000; i++){
			
		}
        fragmentTransaction.replace(R.id.main_container, questionFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();    
	}
}
