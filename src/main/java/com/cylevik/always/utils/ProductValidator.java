package com.cylevik.always.utils;

import com.cylevik.always.model.Query;

/**
 * Maps the four answers of a Query to a product number; 0 means the default and -1 means no
 * product found.
 */
public class ProductValidator {
	private static final int NO_PRODUCTS_FOUND = -1;
	Query question;

	private int mainPosition, secondPosition, thirdPosition, forthPosition;

	public ProductValidator(Query question) {
		this.question = question;
		mainPosition = question.getMainQuestion();
		secondPosition = question.getSecondQuestion();
		thirdPosition = question.getThirdQuestion();
		forthPosition = question.getForthQuestion();
	}

	/**
	 * Only main answer 1 or 2 is handled; any other main answer returns 0.
	 */
	public int getProductInt() {
		int product = 0; // Default

		// positions
		Logger.elad("positions:"+ mainPosition + " second: "+ secondPosition + " third " + thirdPosition + " forth " + forthPosition);
		if (mainPosition == 1) {
			// PADs
			product =  checkForPads();

		} else if (mainPosition == 2) {

			// Liners
			product =  checkForLiners();
		}

		return product;
	}

	/**
	 * Dispatches on which of the second, third and fourth answers are non-zero, with 0 meaning
	 * unanswered.
	 */
	private int checkForPads() {
		int product = 0;

		// like this - 0,0,0
		if (secondPosition == 0 && thirdPosition == 0 && forthPosition == 0) {

			// return default

		} else if (secondPosition > 0 && thirdPosition == 0 && forthPosition == 0) {
			// like this - 1,0,0
			product = secondPosition;

		} else if (thirdPosition > 0 && secondPosition == 0 && forthPosition==0) {
			// like this - 0,1,0
			switch (thirdPosition) {
			case 1:
				product = 5;
				break;
			case 2:
				product = 6;
				break;
			case 3:
				product = 7;
				break;
			}

		} else if (forthPosition > 0 && secondPosition == 0 && thirdPosition==0) {
			// like this - 0,0,2
			switch (forthPosition) {
			case 1:
				product = 8;
				break;
			case 2:
				product = 9;
				break;
			case 3:
				product = 10;
				break;
			}

		} else if (secondPosition > 0 && thirdPosition > 0 && forthPosition == 0) {
			// like this - 1,2,0
			product = getPadThirdPositionFromSecond(secondPosition, thirdPosition);

		} else if (secondPosition > 0 && thirdPosition == 0 && forthPosition > 0) {
			// like this - 1,0,2
			product = getPadForthPositionFromSecond(secondPosition, forthPosition);

		} else if (secondPosition == 0 && thirdPosition > 0 && forthPosition > 0) {
			// like this - 0,1,2
			product = getPadThirdAndForthPosition(thirdPosition, forthPosition);

		} else if (secondPosition > 0 && thirdPosition > 0 && forthPosition > 0) {
			// like this - 1,2,2
			product = getPadFromAllQuestions(secondPosition, thirdPosition, forthPosition);

		}

		return product;
	}

	/**
	 * Same layout as checkForPads but with its own tables.
	 */
	private int checkForLiners() {
		int product = 0;

		// like this - 0,0,0
		if (secondPosition == 0 && thirdPosition == 0 && forthPosition == 0) {
			// return default

		} else if (secondPosition > 0 && thirdPosition == 0 && forthPosition == 0) {
			// like this - 1,0,0

			product = secondPosition;

		} else if (thirdPosition > 0 && secondPosition == 0 && forthPosition == 0) {
			// like this - 0,1,0
			switch (thirdPosition) {
			case 1:
				product = 4;
				break;
			case 2:
				product = 5;
				break;
			case 3:
				product = 6;
				break;
			}

		} else if (forthPosition > 0 && secondPosition == 0 && thirdPosition == 0) {
			// like this - 0,0,2
			switch (forthPosition) {
			case 1:
				product = 7;
				break;
			case 2:
				product = 8;
				break;
			case 3:
				product = 9;
				break;
			}

		} else if (secondPosition > 0 && thirdPosition > 0 && forthPosition == 0) {
			// like this - 1,2,0
			product = getLinerThirdPositionFromSecond(secondPosition, thirdPosition);

		} else if (secondPosition > 0 && thirdPosition == 0 && forthPosition > 0) {
			// like this - 1,0,2
			product = getLinerForthPositionFromSecond(secondPosition, forthPosition);

		} else if (secondPosition == 0 && thirdPosition > 0 && forthPosition > 0) {
			// like this - 0,1,2
			product = getLinerThirdAndForthPosition(thirdPosition, forthPosition);

		} else if (secondPosition > 0 && thirdPosition > 0 && forthPosition > 0) {
			// like this - 1,2,2
			product = getLinerFromAllQuestions(secondPosition, thirdPosition, forthPosition);

		}

		return product;
	}

	/**
	 * This method will be called if its PADS and we have a second and third position - 1,x,0
	 * @param secondPosition
	 * @param thirdPosition
	 * @return the sku int from the options
	 */
	private int getPadThirdPositionFromSecond(int secondPosition, int thirdPosition) {
		// A pair not listed returns 0; NO_PRODUCTS_FOUND is only set for listed combinations.
		int tempProduct = 0;

		switch (secondPosition) {
		case 1: // secondPosition = Light
			if (thirdPosition == 1) { // Day
				tempProduct = 11;
			} else if (thirdPosition == 2) { // Night
				tempProduct = 12;
			} else if (thirdPosition == 3) { //  24 hours
				tempProduct = 112;
			}
			break;
		case 2:// secondPosition = Regular
			if (thirdPosition == 1) { // Day
				tempProduct = 13;
			} else if (thirdPosition == 2) { // Night
				tempProduct = 14;
			} else if (thirdPosition == 3) { // 24 Hours
				tempProduct = 15;
			}
			break;
		case 3: // secondPosition = Super
			if (thirdPosition == 1) { // Day
				tempProduct = 16;
			} else if (thirdPosition == 2) { // Night
				tempProduct = 17;
			} else if (thirdPosition == 3) { // 24 hours
				tempProduct = 18;
			}
			break;
		// Ultra with Day is listed as NO_PRODUCTS_FOUND, not the 0 default.
		case 4: // secondPosition  = Ultra
			if (thirdPosition == 1) { // Day
				tempProduct = NO_PRODUCTS_FOUND;
			} else if (thirdPosition == 2) { // Night
				tempProduct = 19;
			} else if (thirdPosition == 3) { // 24hours
				tempProduct = 4;
			}
			break;
		}

		return tempProduct;
	}

	/**
	 * This method will be called if its PADS and we have a second and forth position - 1,0,x
	 * @param secondPosition
	 * @param forthPosition
	 * @return the sku int from the options
	 */
	private int getPadForthPositionFromSecond(int secondPosition, int forthPosition) {
		// Unlisted second values return 0, listed misses return NO_PRODUCTS_FOUND.
		int tempProduct = 0;
		switch (secondPosition) {
		case 1: // secondPosition = Light
			if (forthPosition == 1) { // Day without wings
				tempProduct = NO_PRODUCTS_FOUND;
			} else if (forthPosition == 2) { // Night without wings
				tempProduct = NO_PRODUCTS_FOUND;
			} else if (forthPosition == 3) { // 24hours
				tempProduct = 1;
			}
			break;
		case 2:// secondPosition = Regular
			if (forthPosition == 1) { // Day without wings
				tempProduct = NO_PRODUCTS_FOUND;
			} else if (forthPosition == 2) { // Night without wings
				tempProduct = 2;
			} else if (forthPosition == 3) { // 24hours without wings
				tempProduct = NO_PRODUCTS_FOUND;
			}
			break;
		case 3: // secondPosition = Super
			if (forthPosition == 1) { // Day without wings
				tempProduct = 8;
			} else if (forthPosition == 2) { // Night without wings
				tempProduct = NO_PRODUCTS_FOUND;
			} else if (forthPosition == 3) { // 24hours without wings
				tempProduct = 20;
			}
			break;
		case 4: // secondPosition  = Ultra
			if (forthPosition == 1) { // Day without wings
				tempProduct = NO_PRODUCTS_FOUND;
			} else if (forthPosition == 2) { // Night without  wings
				tempProduct = NO_PRODUCTS_FOUND;
			} else if (forthPosition == 3) { // 24hours without wings
				tempProduct = 4;
			}
			break;
		}

		return tempProduct;
	}
	
	/**
	 * This method will be called if its PADS and we have a third and forth position - 0,x,y
	 * @param thirdPosition
	 * @param forthPosition
	 * @return the sku int from the options
	 */
	private int getPadThirdAndForthPosition(int thirdPosition, int forthPosition) {
		// Some cells share numbers with other tables, e.g. Regular Day gives 13, the same as
		// second 2 with third 1.
		int tempProduct = 0;

		switch (thirdPosition) {
			case 1: // 1 - DAY
				if(forthPosition == 1){ //Light Day
					tempProduct = 21;
				} else if (forthPosition == 2){	//Regular Day
					tempProduct = 13;
				}else if (forthPosition == 3){	//Super Day
					tempProduct = 22;
				}
				break;
			case 2: // 2 - NIGHT
				if(forthPosition == 1){ 		//Light Night
					tempProduct = 8;
				} else if (forthPosition == 2){	//Regular Night
					tempProduct = 14;	
				} else if (forthPosition == 3){	//Super Night
					tempProduct = 23;
				}
				break;
			// The last case has no break; it is the final case, so nothing falls through.
			case 3: // 3 - 24 hours
				if(forthPosition == 1){ 		// Light 24 hours
					tempProduct = 24;
				} else if (forthPosition == 2){	// Regular 24 hours
					tempProduct = 15;
				}else if (forthPosition == 3){	// Super 24 hours
					tempProduct = 25;
				}
			}
	
		
		return tempProduct;
	}
	
	/**
	 * This method will be called if its PADS and second, third and forth positions are all set -
	 * will determine all possible Pads option
	 * @param secondPosition
	 * @param thirdPosition
	 * @param forthPosition
	 * @return the sku number
	 */
	private int getPadFromAllQuestions(int secondPosition, int thirdPosition,
			int forthPosition) {
		// Starts at NO_PRODUCTS_FOUND, so any combination not listed reports no product rather
		// than 0.
		int tempProduct = NO_PRODUCTS_FOUND;

		switch (secondPosition) { 
		// Light matches only with fourth answer 3, Regular only with 2; other fourth values find
		// nothing.
		case 1: // 1 - LIGHT
			if (thirdPosition == 1 && forthPosition == 3) { // 1 - Day
				tempProduct = 11;
			} else if (thirdPosition == 2 && forthPosition == 3) { // 2 - Night
																	
				tempProduct = 12;
			} else if (thirdPosition == 3 && forthPosition == 3) {// 3 - 24 hours
				tempProduct = 26;
			}
			break;
		case 2: // 2 - REGULAR
			if (thirdPosition == 1 && forthPosition == 2) { // 1 - Day
				tempProduct = 13;
			} else if (thirdPosition == 2 && forthPosition == 2) { // 2 - Night
																	
				tempProduct = 14;
			} else if (thirdPosition == 3 && forthPosition == 2) {// 3 - 24 hours
				tempProduct = 15;
			}
			break;
		case 3: // 3 - SUPER
			if (thirdPosition == 1 && forthPosition == 1) { // 1 - Day
				tempProduct = 21;
			} else if (thirdPosition == 1 && forthPosition == 3) { // 1 - Day
				tempProduct = 27;
			} else if (thirdPosition == 2 && forthPosition == 1) { // 2 - Night
				tempProduct = 8;
			} else if (thirdPosition == 2 && forthPosition == 3) {
				tempProduct = 28;
			} else if (thirdPosition == 3 && forthPosition == 1) {
					tempProduct = 24;				
			} else if (thirdPosition == 3 && forthPosition == 3) {
				tempProduct = 29;
			}
			break;
		case 4: // 4 - ULTRA
			// Ultra has no Day entry, so third answer 1 stays NO_PRODUCTS_FOUND.
			if (thirdPosition == 2 && forthPosition == 3) { // 2 - Night
				tempProduct = 19;
			} else if (thirdPosition == 3 && forthPosition == 3) { // 3 - 24 hours
				tempProduct = 4;
			}
			break;
		}

		return tempProduct;
	}

	/**
	 * This method will be called if its LINERS and we have a second and third position - 1,x,0
	 * @param secondPosition
	 * @param thirdPosition
	 * @return the sku int from the options
	 */
	private int getLinerThirdPositionFromSecond(int secondPosition, int thirdPosition) {
		int tempProduct = 0;

		// In the liner tables second answer 1 is labelled Regular and 2 Light, the reverse of the
		// pad tables.
		switch (secondPosition) {
		case 1:// secondPosition = Regular
			if (thirdPosition == 1) { // Day
				tempProduct = 116;
			} else if (thirdPosition == 2) { // Night
				tempProduct = NO_PRODUCTS_FOUND;
			} else if (thirdPosition == 3) {// 24 Hours
				tempProduct = NO_PRODUCTS_FOUND;
			}
			break;
		case 2: // secondPosition = Light
			if (thirdPosition == 1) { // Day
				tempProduct = 110;
			} else if (thirdPosition == 2) { // Night
				tempProduct = 111;
			} else if (thirdPosition == 3) {// 24 Hours
				// Night and 24 Hours both give 111 here.
				tempProduct = 111;
			}
			break;
		case 3: // secondPosition = Super
			if (thirdPosition == 1) { // Day
				tempProduct = 21;
			} else if (thirdPosition == 2) { // Night
				tempProduct = 23;
			} else if (thirdPosition == 3) {// 24 Hours
				tempProduct = 22;
			}
			break;
		}

		return tempProduct;
	}

	/**
	 * This method will be called if its LINERS and we have a second and forth position - 1,0,x
	 * @param secondPosition
	 * @param forthPosition
	 * @return the sku int from the options
	 */
	private int getLinerForthPositionFromSecond(int secondPosition, int forthPosition) {
		// Defaults to NO_PRODUCTS_FOUND, unlike the 0 default of getLinerThirdPositionFromSecond.
		int tempProduct = NO_PRODUCTS_FOUND;
		switch (secondPosition) {
		case 1: // secondPosition = Regular
			if (forthPosition == 1) { // Day
				tempProduct = 1;
			} else if (forthPosition == 2) { // Night
				tempProduct = NO_PRODUCTS_FOUND;
			} else if (forthPosition == 3) {// 24 Hours
				tempProduct = NO_PRODUCTS_FOUND;
			}
			break;
		case 2: // secondPosition = Light
			if (forthPosition == 1) { // Day
				tempProduct = 1;
			} else if (forthPosition == 2) { // Night
				tempProduct = NO_PRODUCTS_FOUND;
			} else if (forthPosition == 3) {// 24 Hours
				tempProduct = 9;
			}
			break;
		case 3: // secondPosition = Super
			if (forthPosition == 1) { // Day
				tempProduct = 12;
			} else if (forthPosition == 2) { // Night
				tempProduct = 8;
			} else if (forthPosition == 3) {// 24 Hours
				tempProduct = NO_PRODUCTS_FOUND;
			}
			break;
		}

		return tempProduct;
	}

	/**
	 * This method will be called if its LINERS and we have a third and forth position - 0,x,y
	 * @param thirdPosition
	 * @param forthPosition
	 * @return the sku int from the options
	 */
	private int getLinerThirdAndForthPosition(int thirdPosition,
			int forthPosition) {
		// Unmatched pairs give NO_PRODUCTS_FOUND; 11 is returned for both Super Night and Super 24
		// hours.
		int tempProduct = NO_PRODUCTS_FOUND;

		switch (thirdPosition) {
			case 1: // 1 - DAY
				if(forthPosition == 1){ //Light Day
					tempProduct = 13;
				} else if (forthPosition == 2){	//Regular Day
					tempProduct = 14;
				}else if (forthPosition == 3){	//Super Day
					tempProduct = 15;
				}
				break;
			case 2: // 2 - NIGHT
				if(forthPosition == 1){ 		//Light Night
					tempProduct = 16;
				} else if (forthPosition == 2){	//Regular Night
					tempProduct = 17;	
				} else if (forthPosition == 3){	//Super Night
					tempProduct = 11;
				}
				break;
			case 3: // 3 - 24 hours
				if(forthPosition == 1){ 		// Light 24 hours
					tempProduct = 18;
				} else if (forthPosition == 2){	// Regular 24 hours
					tempProduct = 19;
				}else if (forthPosition == 3){	// Super 24 hours
					tempProduct = 11;
				}
			}
	
		return tempProduct;
	}

	/**
	 * This method will be called if its LINERS and second, third and forth positions are all set -
	 * will determine all possible Liners option
	 * @param secondPosition
	 * @param thirdPosition
	 * @param forthPosition
	 * @return the sku number
	 */
	private int getLinerFromAllQuestions(int secondPosition, int thirdPosition, int forthPosition) {
		// Regular has a single valid combination, third 1 with fourth 1; everything else not
		// listed is NO_PRODUCTS_FOUND.
		int tempProduct = NO_PRODUCTS_FOUND;

		switch (secondPosition) {

		case 1: // 1 - REGULAR
			if (thirdPosition == 1 && forthPosition == 1) {
				tempProduct = 116;
			}
			break;
		case 2: //2 - LIGHT
			if (thirdPosition == 1 && forthPosition == 1) { // 1- Day
				tempProduct = 11;
			} else if (thirdPosition == 1 && forthPosition == 3) { // 1- Day
				tempProduct = 115;
			} else if (thirdPosition == 2 && forthPosition == 3) { // 2- Night
				tempProduct = 111;
			} else if (thirdPosition == 3 && forthPosition == 3) { // 3- 24 hours
				tempProduct = 15;
			}
			break;
		// Super accepts only fourth answers 1 or 2; fourth 3 finds nothing.
		case 3: // 3 - SUPER
			if (thirdPosition == 1 && forthPosition == 1) { // 1 - DAY
				tempProduct = 20;
			} else if (thirdPosition == 1 && forthPosition == 2) { // 1 - DAY
				tempProduct = 14;
			} else if (thirdPosition == 2 && forthPosition == 1) { // 2 - Night
				tempProduct = 18;
			} else if (thirdPosition == 2 && forthPosition == 2) { // 2 - Night
				tempProduct = 17;
			} else if (thirdPosition == 3 && forthPosition == 1) { // 3 - 24hours
				tempProduct = 18;
			} else if (thirdPosition == 3 && forthPosition == 2) { // 3 - 24 hours
				tempProduct = 19;
			}
			break;

		}

		return tempProduct;
	}
}
