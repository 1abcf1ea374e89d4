package se.galvilor.lib;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns server XML into RFItem objects. A parse failure gives a null root, and callers then get
 * empty lists rather than exceptions.
 */
public class XMLUtils {
	private static final String LOG_TAG = "RF";

	/**
	 * Parses a Recipe, Article or Category XML file
	 * 
	 * @param xml
	 *            String containing the XML data
	 * @return The DOM element of the root
	 */
	public static Element parseXML(String xml) {
		// Stays null on any parse error, including null input, so every caller must check the
		// result.
		Element docEle = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			ByteArrayInputStream ba = new ByteArrayInputStream(xml.getBytes());
			Document dom = db.parse(ba);
			if (dom != null) {
				// Merges adjacent text nodes, so text split by the parser reads as one child.
				dom.getDocumentElement().normalize();
				docEle = dom.getDocumentElement();
			} else {
				Log.e(LOG_TAG, "DOM null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return docEle;
	}

	/**
	 * Gets the value of the first child node with the given tag name
	 * 
	 * @param entry
	 * @param tagName
	 * @return The value as a string
	 */
	public static String getNodeValue(Element entry, String tagName) {
		String value = "";
		// Searches all descendants, not only direct children, and takes the first match in
		// document order.
		Element elem = (Element) entry.getElementsByTagName(tagName).item(0);
		if (elem != null && elem.hasChildNodes()) {
			// Joins the text of every child. For example, <t>a<b>x</b>c</t> gives "axc".
			value = elem.getFirstChild().getTextContent();
			if (elem.getChildNodes().getLength() > 1) {
				NodeList childNodes = elem.getChildNodes();
				if (childNodes != null && childNodes.getLength() > 0) {
					for (int j = 1; j < childNodes.getLength(); j++) {
						Node n = childNodes.item(j);
						value += n.getTextContent();
					}
				}
			}
		} else if (entry.hasChildNodes())
			value = entry.getFirstChild().getNodeValue();
		// Returns "" when the tag is absent and entry has no children.
		return value;
	}

	public static RecipeList parseRecipeXML(String xml) {
		return parseRecipeXML(parseXML(xml));
	}

	/**
	 * Parses a Recipe XML document
	 * 
	 * @param elem
	 *            Root element of the XML data
	 * @return the parsed data as a RecipeList object
	 */
	public static RecipeList parseRecipeXML(Element elem) {
		RecipeList recipeList = new RecipeList();
		if (elem != null) {
			NodeList nl = elem.getElementsByTagName("recipe");
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					Element entry = (Element) nl.item(i);
					recipeList.add(parseRecipeNode(entry));
				}
			}
		}
		return recipeList;
	}

	/**
	 * Parses a Recipe node from the recipe XML
	 * 
	 * @param entry
	 * @return the parsed data as a Recipe object
	 */
	public static Recipe parseRecipeNode(Element entry) {
		Recipe tmpRecipe = new Recipe();
		tmpRecipe.setId(XMLUtils.getNodeValue(entry, "recipe_id"));
		tmpRecipe.setAlias(XMLUtils.getNodeValue(entry, "pretty_url"));
		tmpRecipe.setTitle(XMLUtils.getNodeValue(entry, "recipetitle"));
		tmpRecipe.setIntro(XMLUtils.getNodeValue(entry, "recipeintro"));
		tmpRecipe.setPortions(XMLUtils.getNodeValue(entry, "portions"));
		String image = XMLUtils.getNodeValue(entry, "recipeimage");
		// Only a non-empty name gets the URL prefix. Otherwise the image stays unset. Article
		// images are stored without a prefix.
		if (image != null && !image.equals(""))
			tmpRecipe.setImage(RFConstants.recipeImageUrlPath + image);
		tmpRecipe.setPrepTime(getMinutes(XMLUtils.getNodeValue(entry, "preptime")));
		tmpRecipe.setCookTime(getMinutes(XMLUtils.getNodeValue(entry, "cooktime")));
		tmpRecipe.setTotalTime(getMinutes(XMLUtils.getNodeValue(entry, "totaltime")));
		ArrayList<String> ingredients = new ArrayList<String>();
		Element elIng = (Element) entry.getElementsByTagName("ingredients").item(0);
		if (elIng != null) {
			// Only the first <ul> is read. Each element child gives one ingredient, and whitespace
			// text nodes fail the instanceof check.
			Element ing = (Element) elIng.getElementsByTagName("ul").item(0);
			NodeList ingNodes = ing != null ? ing.getChildNodes() : null;
			if (ingNodes != null && ingNodes.getLength() > 0) {
				for (int j = 0; j < ingNodes.getLength(); j++) {
					Node n = ingNodes.item(j);
					if (n instanceof Element) {
						Element e = (Element) n;
						ingredients.add(XMLUtils.getNodeValue(e, "li"));
					}
				}
			}
		}
		tmpRecipe.setIngredients(ingredients);
		ArrayList<String> steps = new ArrayList<String>();
		Element elSteps = (Element) entry.getElementsByTagName("steps").item(0);
		if (elSteps != null) {
			Element step = (Element) elSteps.getElementsByTagName("ol").item(0);
			NodeList stepNodes = step != null ? step.getChildNodes() : null;
			if (stepNodes != null && stepNodes.getLength() > 0) {
				for (int j = 0; j < stepNodes.getLength(); j++) {
					Node n = stepNodes.item(j);
					if (n instanceof Element) {
						Element e = (Element) n;
						steps.add(XMLUtils.getNodeValue(e, "li"));
					}
				}
			}
		}
		tmpRecipe.setSteps(steps);
		NodeList elCategories = entry.getElementsByTagName("categories");
		if (elCategories != null && elCategories.getLength() > 0) {
			// Only the first <categories> block is read.
			Element categoryList = (Element) elCategories.item(0);
			NodeList nl = categoryList.getElementsByTagName("category");
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					Element subEntry = (Element) nl.item(i);
					Category category = new Category();
					category.setId(getNodeValue(subEntry, "id"));
					category.setTitle(getNodeValue(subEntry, "title"));
					tmpRecipe.addCategory(category);
				}
			}
		}
		return tmpRecipe;
	}

	/**
	 * Calculates minutes from a time string of the format hh:mm:ss
	 * 
	 * @param time
	 *            hh:mm:ss
	 * @return minutes as integer
	 */
	private static int getMinutes(String time) {
		int min = 0;
		if (time != null) {
			try {
				String[] parts = time.split(":");
				// Needs exactly three parts, and seconds are dropped. For example, "01:30:45"
				// becomes 1*60+30 = 90. Any other shape, or a non-numeric part, gives 0.
				if (parts != null && parts.length == 3) {
					min = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
				}
			} catch (Exception e) {
			}
		}
		return min;
	}

	/**
	 * Parses an Article XML file
	 * 
	 * @param xml
	 *            String containing the XML data
	 * @return the parsed articles as a RecipeList object
	 */
	public static RecipeList parseArticleXML(String xml) {
		return parseArticleXML(parseXML(xml));
	}

	public static RecipeList parseArticleXML(Element elem) {
		RecipeList articleList = new RecipeList();
		if (elem != null) {
			NodeList nl = elem.getElementsByTagName("article");
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					Element entry = (Element) nl.item(i);
					articleList.add(parseArticleNode(entry));
				}
			}
		}
		return articleList;
	}

	/**
	 * Parses an Article node from Article XML data
	 * 
	 * @param entry
	 *            Element containing the Article data
	 * @return An Article object containing the data
	 */
	public static Article parseArticleNode(Element entry) {
		Article article = new Article();
		article.setId(XMLUtils.getNodeValue(entry, "id"));
		article.setTitle(XMLUtils.getNodeValue(entry, "title"));
		article.setAlias(XMLUtils.getNodeValue(entry, "alias"));
		article.setIntro(XMLUtils.getNodeValue(entry, "intro"));
		article.setIntro2(XMLUtils.getNodeValue(entry, "introtext"));
		article.setImage(XMLUtils.getNodeValue(entry, "image"));
		return article;
	}

	/**
	 * Parses a Category XML file
	 * 
	 * @param xml
	 *            String containing the XML data
	 * @return the parsed categories as a list
	 */
	public static ArrayList<Category> parseCategoryXML(String xml) {
		ArrayList<Category> catList = new ArrayList<Category>();
		Element docEle = parseXML(xml);
		if (docEle != null) {
			NodeList nl = docEle.getElementsByTagName("category");
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					Element entry = (Element) nl.item(i);
					Category category = parseCategoryNode(entry);
					catList.add(category);
				}
			}
		}
		return catList;
	}

	public static Category parseCategoryNode(Element entry) {
		Category category = new Category();
		category.setId(XMLUtils.getNodeValue(entry, "id"));
		category.setTitle(XMLUtils.getNodeValue(entry, "title"));
		// Matches subcategory elements at any depth below this category.
		NodeList nl = entry.getElementsByTagName("subcategory");
		if (nl != null && nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				Element subEntry = (Element) nl.item(i);
				Category subCategory = new Category();
				subCategory.setId(getNodeValue(subEntry, "id"));
				subCategory.setTitle(getNodeValue(subEntry, "title"));
				category.addSubCat(subCategory);
			}
		}
		return category;
	}
}
