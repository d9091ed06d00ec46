/*
 * Ordered, growable list of Heros; get passes the position straight to the list, so an
 * out-of-range index throws.
 */
package fr.fenvara.leveldown.heros;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HerosList implements Serializable {

	private List<Heros> response = new ArrayList<>();
	
	public Heros get(int position) {
		return response.get(position);
	}
	
	public void add(Heros heros) {
		response.add(heros);
	}

	public int size() {
		return response.size();
	}
}
