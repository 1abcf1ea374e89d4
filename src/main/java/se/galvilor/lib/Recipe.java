/*
 * Holds one recipe's data as parsed from the server, turning minute counts into display text on
 * demand and building the web address from the alias. The lists are returned as the live fields,
 * so changes made through a getter change the recipe itself.
 */
package se.galvilor.lib;

import java.util.ArrayList;

/**
 * Recipe with portions, times in minutes, ingredients, steps and the categories it belongs to.
 */
public class Recipe extends RFItem {
	private String portions;
	private int prepTime = 0;
	private int cookTime = 0;
	private int totalTime = 0;
	private ArrayList<String> ingredients = new ArrayList<String>();
	private ArrayList<String> steps = new ArrayList<String>();
	private ArrayList<Category> categories = new ArrayList<Category>();

	public String getPortions() {
		return portions;
	}

	public void setPortions(String portions) {
		this.portions = portions;
	}

	public int getPrepTime() {
		return prepTime;
	}

	public void setPrepTime(int prepTime) {
		this.prepTime = prepTime;
	}

	public int getCookTime() {
		return cookTime;
	}

	public void setCookTime(int cookTime) {
		this.cookTime = cookTime;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public String getPrepTimeString() {
		return getTimeString(prepTime);
	}

	public String getCookTimeString() {
		return getTimeString(cookTime);
	}

	public String getTotalTimeString() {
		return getTimeString(totalTime);
	}

	/**
	 * Minutes as Swedish text, e.g. 45 gives "45 min" and 90 gives "1 tim 30 min".
	 */
	private static String getTimeString(int minutes) {
		// Below an hour, including 0 and any negative count, only minutes are shown.
		if (minutes < 60) {
			return minutes + " min";
		}
		String time = (minutes / 60) + " tim";
		// Whole hours drop the minute part, so 120 gives 2 tim.
		if (minutes % 60 > 0) {
			time += " " + (minutes % 60) + " min";
		}
		return time;
	}

	public ArrayList<String> getIngredients() {
		return ingredients;
	}

	public void setIngredients(ArrayList<String> ingredients) {
		this.ingredients = ingredients;
	}

	/**
	 * One ingredient a line.
	 */
	public String getIngredientsAsString() {
		StringBuilder sb = new StringBuilder();
		// Every ingredient, the last included, ends with a newline; an empty list gives an empty
		// string.
		for (String ingredient : ingredients) {
			sb.append(ingredient).append('\n');
		}
		return sb.toString();
	}

	public ArrayList<String> getSteps() {
		return steps;
	}

	public void setSteps(ArrayList<String> steps) {
		this.steps = steps;
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}

	public void addCategory(Category category) {
		categories.add(category);
	}

	/**
	 * The recipe's page on the web site.
	 */
	public String getUrl() {
		// The site's recipe base is followed by the alias as it stands, so alias gryta gives the
		// base plus gryta, as the parsing test checks.
		return RFConstants.recipeUrl + getAlias();
	}
}
