package se.galvilor.lib;

/**
 * Common fields of the items the server sends: recipes, articles and categories.
 */
public class RFItem {
	/**
	 * Ids are kept as strings and passed between screens as string extras.
	 */
	private String id;
	private String alias;
	private String title;
	private String intro;
	private String image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * List adapters show an item by its title.
	 */
	@Override
	public String toString() {
		return title;
	}
}
