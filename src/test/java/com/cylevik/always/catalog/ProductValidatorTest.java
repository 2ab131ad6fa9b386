/*
 * Table-driven checks of ProductValidator. Each row sets the four answers on a Query, and the
 * result of getProductInt is compared with the row's last value; the row is printed on failure.
 * Rows are grouped by which of the second, third and fourth answers are non-zero.
 */
package com.cylevik.always.catalog;

import static org.junit.Assert.assertEquals;

import com.cylevik.always.model.Query;
import com.cylevik.always.utils.ProductValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ProductValidator's tables: {main, second, third, forth, product}; -1 is no product found. */
@RunWith(RobolectricTestRunner.class)
public class ProductValidatorTest {

	/**
	 * A new Query and a new validator for each row, so no state carries from one row to the next.
	 */
	private static void check(int[][] rows) {
		for (int[] r : rows) {
			Query q = new Query();
			q.setMainQuestion(r[0]);
			q.setSecondQuestion(r[1]);
			q.setThirdQuestion(r[2]);
			q.setForthQuestion(r[3]);
			assertEquals(java.util.Arrays.toString(r), r[4], new ProductValidator(q).getProductInt());
		}
	}

	@Test
	public void mainAnswerOtherThanPadsOrLinersGivesTheDefault() {
		// Main answers 0 and 3 are expected to give 0, even when the other answers are set.
		check(new int[][] { { 0, 1, 1, 1, 0 }, { 3, 2, 0, 0, 0 } });
	}

	@Test
	public void padsEachAnswerPattern() {
		// For main answer 1, a single non-zero answer maps to a fixed value, e.g. third answers 1
		// to 3 give 5 to 7 and fourth answers 1 to 3 give 8 to 10. Combinations give a table
		// value, 0 (e.g. second 5 with third 1) or -1.
		check(new int[][] {
				{ 1, 0, 0, 0, 0 }, { 1, 3, 0, 0, 3 },
				{ 1, 0, 1, 0, 5 }, { 1, 0, 2, 0, 6 }, { 1, 0, 3, 0, 7 },
				{ 1, 0, 0, 1, 8 }, { 1, 0, 0, 2, 9 }, { 1, 0, 0, 3, 10 },
				// second and third
				{ 1, 1, 3, 0, 112 }, { 1, 2, 2, 0, 14 }, { 1, 4, 1, 0, -1 }, { 1, 4, 3, 0, 4 }, { 1, 5, 1, 0, 0 },
				// second and forth
				{ 1, 1, 0, 1, -1 }, { 1, 1, 0, 3, 1 }, { 1, 3, 0, 1, 8 }, { 1, 3, 0, 3, 20 }, { 1, 5, 0, 1, 0 },
				// third and forth
				{ 1, 0, 1, 1, 21 }, { 1, 0, 2, 3, 23 }, { 1, 0, 3, 3, 25 }, { 1, 0, 4, 1, 0 },
				// all three
				{ 1, 1, 1, 3, 11 }, { 1, 1, 3, 3, 26 }, { 1, 2, 3, 2, 15 }, { 1, 3, 3, 1, 24 }, { 1, 4, 2, 3, 19 },
				{ 1, 1, 1, 1, -1 }, { 1, 4, 1, 3, -1 }, { 1, 5, 1, 1, -1 } });
	}

	@Test
	public void linersEachAnswerPattern() {
		// Same layout for main answer 2, but the single-answer values of the third and fourth
		// questions are one lower than for main 1: third 1 to 3 gives 4 to 6 and fourth 1 to 3
		// gives 7 to 9.
		check(new int[][] {
				{ 2, 0, 0, 0, 0 }, { 2, 3, 0, 0, 3 },
				{ 2, 0, 1, 0, 4 }, { 2, 0, 2, 0, 5 }, { 2, 0, 3, 0, 6 },
				{ 2, 0, 0, 1, 7 }, { 2, 0, 0, 2, 8 }, { 2, 0, 0, 3, 9 },
				// second and third
				{ 2, 1, 1, 0, 116 }, { 2, 1, 2, 0, -1 }, { 2, 2, 3, 0, 111 }, { 2, 3, 2, 0, 23 }, { 2, 4, 1, 0, 0 },
				// second and forth
				{ 2, 1, 0, 1, 1 }, { 2, 2, 0, 3, 9 }, { 2, 3, 0, 2, 8 }, { 2, 3, 0, 3, -1 }, { 2, 4, 0, 1, -1 },
				// third and forth
				{ 2, 0, 1, 1, 13 }, { 2, 0, 2, 3, 11 }, { 2, 0, 3, 2, 19 }, { 2, 0, 4, 1, -1 },
				// all three
				{ 2, 1, 1, 1, 116 }, { 2, 2, 1, 3, 115 }, { 2, 2, 3, 3, 15 }, { 2, 3, 1, 1, 20 }, { 2, 3, 3, 2, 19 },
				{ 2, 1, 2, 1, -1 }, { 2, 3, 1, 3, -1 }, { 2, 4, 1, 1, -1 } });
	}
}
