/*
 * Receives a yes-or-no result through updateContactResponse.
 */
package com.cylevik.always;

public interface ContactListener{
	
		public void updateContactResponse(boolean res);
}
