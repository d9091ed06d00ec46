/*
 * List of News that Gson fills from a getNews response's response array; it is then sent whole as
 * an Intent extra, hence Serializable.
 */
package fr.fenvara.leveldown.news;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsList implements Serializable {

	private List<News> response = new ArrayList<>();
	
	public News get(int position) {
		return response.get(position);
	}
	
	public void add(News news) {
		response.add(news);
	}

	public int size() {
		return response.size();
	}
}
