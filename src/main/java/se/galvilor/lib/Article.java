/*
 * An RFItem with one extra string field, intro2, with plain accessors.
 */
package se.galvilor.lib;

public class Article extends RFItem {
	private String intro2;

	public String getIntro2() {
		return intro2;
	}

	public void setIntro2(String intro2) {
		this.intro2 = intro2;
	}
}
