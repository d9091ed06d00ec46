/*
 * Ordered, growable list of Lives; get passes the position straight to the list, so an
 * out-of-range index throws.
 */
package fr.fenvara.leveldown.lives;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LivesList implements Serializable {

	private List<Lives> response = new ArrayList<>();
	
	public Lives get(int position) {
		return response.get(position);
	}
	
	public void add(Lives lives) {
		response.add(lives);
	}

	public int size() {
		return response.size();
	}
}
