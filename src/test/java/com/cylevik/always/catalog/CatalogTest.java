/*
 * Drives the catalog, product selector and questions screens through the main activity's tab bar.
 * It checks list counts, cover-flow contents, popups and outgoing links. Every click or selection
 * is followed by draining the main looper, so fragment transactions and posted work finish before
 * the next assertion. Reading the cover-flow titles changes the selection as a side effect and
 * leaves the last item selected.
 */
package com.cylevik.always.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylevik.always.AlwaysActivity;
import com.cylevik.always.fragments.ProductFragment;
import com.cylevik.always.view.CoverFlow;
import com.cylevik.always_android_fr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Through AlwaysActivity's tab bar: catalog, product selector, questions. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	private AlwaysActivity activity;

	@Before
	public void setUp() {
		// A fresh activity for each test, idled so the first screen is fully attached.
		activity = Robolectric.buildActivity(AlwaysActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The titles of the cover flow's items, each read from the title view once selected. */
	private List<String> coverFlowTitles() {
		CoverFlow flow = (CoverFlow) activity.findViewById(R.id.coverFlow1);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < flow.getCount(); i++) {
			// The title view follows the selection, so each title is read right after its item is
			// selected and idled.
			flow.setSelection(i);
			ShadowLooper.idleMainLooper();
			titles.add(text(R.id.title));
		}
		return titles;
	}

	/**
	 * Sets the spinner position, then idles so the selection listener's work has run before the
	 * next spinner is set.
	 */
	private void select(int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void catalogTabsOpenALineInTheCoverFlowWithMoreInfoAndBuyLink() {
		click(R.id.catalogButton);
		ListView list = (ListView) activity.findViewById(R.id.listViewCatalog);
		// The first tab is expected to list 2 lines and the pads tab 4. Row 1 of the pads tab
		// opens a line of five products.
		click(R.id.btnCatalogProtege);
		assertEquals(2, list.getAdapter().getCount());
		click(R.id.btnCatalogServiettes);
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Serviettes 2", ((TextView) row.findViewById(R.id.textViewCatalogTitleRow)).getText().toString());

		// Clicks row 1 with id 1, then idles so the product screen replaces the list.
		list.performItemClick(row, 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Serviette 4", "Serviette 5", "Serviette 6", "Serviette 7", "Serviette 8"),
				coverFlowTitles());
		((CoverFlow) activity.findViewById(R.id.coverFlow1)).setSelection(1);
		ShadowLooper.idleMainLooper();
		assertEquals("Description de la serviette 5", text(R.id.description));
		// on the default screen the title, the description and both buttons show, the labels centred
		for (int id : new int[] {R.id.title, R.id.description, R.id.emailButton, R.id.btnBuyNow}) {
			Rect shown = new Rect();
			View view = activity.findViewById(id);
			// The view must be on screen, and its visible rectangle must be as tall as the view
			// itself, so it is not clipped at the top or bottom.
			assertTrue(view.getGlobalVisibleRect(shown));
			assertEquals(view.getHeight(), shown.height());
		}
		assertLabelCentred(activity.findViewById(R.id.emailButton));
		assertLabelCentred(activity.findViewById(R.id.btnBuyNow));

		// The info button opens a dialog with the selected product's text, and its close button
		// dismisses it.
		click(R.id.emailButton);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Plus d'informations sur la serviette 5",
				((TextView) info.findViewById(R.id.about_text)).getText().toString());
		info.findViewById(R.id.btnClosePopUp).performClick();
		assertFalse(info.isShowing());

		click(R.id.btnBuyNow);
		// The buy button is expected to start an external ACTION_VIEW intent for a shop address,
		// not a screen inside the app.
		Intent buy = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals("http://www.shop.example/fr-FR/pads.aspx", buy.getDataString());
	}

	@Test
	public void productSelectorLeadsToProductsOrToTheNoProductsDialog() {
		// Main answer 1, with the second and third spinners at positions 2 and 3, is expected to
		// give four products under the selector header.
		click(R.id.productSelectorButton);
		select(R.id.spinnerMainQuestion, 1);
		select(R.id.spinnerAnswer2, 2);
		select(R.id.spinnerAnswer3, 3);
		click(R.id.btnProductSelectorConitnue);
		assertEquals("Sélecteur de produits", text(R.id.header));
		assertEquals(Arrays.asList("Serviette 2", "Serviette 13", "Serviette 14", "Serviette 15"), coverFlowTitles());

		click(R.id.productSelectorButton);
		select(R.id.spinnerMainQuestion, 1);
		// This combination matches nothing. The no-products dialog shows and the cover flow is
		// empty.
		select(R.id.spinnerAnswer1, 4);
		select(R.id.spinnerAnswer2, 1);
		click(R.id.btnProductSelectorConitnue);
		Dialog none = ShadowDialog.getLatestDialog();
		assertTrue(none.isShowing());
		assertLabelCentred(none.findViewById(R.id.dialogPopupButtonCancel));
		assertEquals(0, ((CoverFlow) activity.findViewById(R.id.coverFlow1)).getCount());
		none.findViewById(R.id.dialogPopupButtonCancel).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(none.isShowing());
		// Cancel dismisses only the dialog; the product fragment stays in the main container.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ProductFragment);

		// No main answer: nothing to show, and the buttons do nothing.
		click(R.id.productSelectorButton);
		click(R.id.btnProductSelectorConitnue);
		click(R.id.emailButton);
		click(R.id.btnBuyNow);
		// A null here shows that the buy button started no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void questionsCategoryShowsItsQuestionsAndAnAnswer() {
		click(R.id.questionsButton);
		click(R.id.btnCategoryQuestionRegles);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
		// Three question groups. Expanding group 1 adds its answer as an extra child view of the
		// list.
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		assertEquals(Arrays.asList("Question 1 sur les règles", "Question 2 sur les règles", "Question 3 sur les règles"),
				texts(list));
		list.expandGroup(1);
		ShadowLooper.idleMainLooper();
		assertTrue(texts(list).contains("Réponse 2 sur les règles"));

		// Back returns to the category choice so a second category can be opened.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		click(R.id.btnCategoryQuestionHygien);
		assertEquals("Question 1 sur l'hygiène", texts((ViewGroup) activity.findViewById(R.id.list)).get(0));
	}

	/** The label drawn over a button image sits in its middle. */
	private static void assertLabelCentred(View button) {
		// The label is taken to be the button's sibling at index 1 in the same parent.
		View label = ((ViewGroup) button.getParent()).getChildAt(1);
		assertTrue(label.getWidth() > 0 && label.getWidth() < button.getWidth());
		// Comparing sums of opposite edges compares doubled centres, so a delta of 1 allows half a
		// pixel of rounding. Example: a button spanning 0 to 100 and a label spanning 20 to 80
		// both sum to 100.
		assertEquals(button.getLeft() + button.getRight(), label.getLeft() + label.getRight(), 1);
		assertEquals(button.getTop() + button.getBottom(), label.getTop() + label.getBottom(), 1);
	}

	/**
	 * Reads each child as a TextView. Only the children currently laid out are counted, not the
	 * adapter's full count.
	 */
	private static List<String> texts(ViewGroup list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		return texts;
	}
}
