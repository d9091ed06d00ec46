/*
 * Serializable, ordered holder for NewsComments entries, with the same get, add and size shape as
 * NewsList; get throws outside 0 to size()-1.
 */
package fr.fenvara.leveldown.news;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsCommentsList implements Serializable {

	private List<NewsComments> response = new ArrayList<>();
	
	public NewsComments get(int position) {
		return response.get(position);
	}
	
	public void add(NewsComments newsComments) {
		response.add(newsComments);
	}

	public int size() {
		return response.size();
	}
}
