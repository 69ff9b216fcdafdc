package com.quaratro.bargraph;

import com.ti.education.nspirejdk.activity.settingsModel.IDataViewSettings;

/**
 * Holds the viewing mode flags and list indices for one bar graph view. The list indices apply
 * only in Separated Responses mode.
 */
public class BarGraphViewSettings implements IDataViewSettings {
	private static final long serialVersionUID = -4845005817476677519L;
	/**
	 * Both mode flags default to false, which gives plain identical-response coloring with no
	 * separation.
	 */
	private boolean bShowingBarsByEquivalence;
	private boolean bShowingSeparatedResponses;
	/**
	 * The three Integer indices stay null until set, and their getters then return null. Check
	 * before unboxing them.
	 */
	private Integer independentListIndex;
	private Integer categoryListIndex;
	private Integer frequencyListIndex;
	/**
	 * Only meaningful while bShowingSeparatedResponses is true. With false, the categories come
	 * from the category list settings.
	 */
	private boolean bUsingIndependentList;
	
	
	/**
	 * In normal BarGraph mode, precisely identical responses are colored the same for quick visual frequency information.
	 * In Equivalence mode, responses that are logically equivalent under the current reference model are colored the same
	 * for visual comparison. This flag should be true when "Color by Equivalence" is selected and false otherwise.
	 * @param isViewByEquiv
	 */
	public void setbShowingBarsByEquivalence(boolean isViewByEquiv) {
		this.bShowingBarsByEquivalence = isViewByEquiv;
	}
	public boolean isbShowingBarsByEquivalence() {
		return bShowingBarsByEquivalence;
	}
	
	/**
	 * In Separated Responses mode, the x-axis is across an independent variable with a discrete set of values and y-axis values are
	 * computed based these separated categories. This flag should be true when the viewing mode is ("View Separated Responses") is
	 * selected and false otherwise
	 * @param isSeparated
	 */
	public void setbShowingSeparatedResponses(boolean isSeparated) {
		this.bShowingSeparatedResponses = isSeparated;
	}
	public boolean isbShowingSeparatedResponses() {
		return bShowingSeparatedResponses;
	}
	
	/**
	 * In separated responses mode the x-axis is based on an actual list in the document representing an independent variable
	 * @param index
	 */
	public void setIndependentListIndex(Integer index) {
		independentListIndex = index;
	}
	public Integer getIndependentListIndex() {
		return independentListIndex;
	}
	
	
	/**
	 * In Separated Responses mode, this user sets the categorization parameters. Thus this is the index of the list
	 * that specifies the categories to use.
	 * @param index
	 */
	public void setCategoryListIndex(Integer index) {
		categoryListIndex = index;
	}
	public Integer getCategoryListIndex() {
		return categoryListIndex;
	}
	/**
	 * In non-Separated Responses mode, the independentListIndex and frequencyListIndex are null. They exist in
	 * Separated Responses mode and specify the lists that the frequencies are drawn from. For example, if the categoryListIndex
	 * is 3 and the frequencyListIndex is 5 and the viewing mode is Separated Responses, then this specifies that the Bars correspond
	 * to categories from the independent variable as specified by list #3 and the bar height corresponds to the frequency of those
	 * values from the list #5.
	 * @param index
	 */
	public void setFrequencyListIndex(Integer index) {
		frequencyListIndex = index;
	}
	public Integer getFrequencyListIndex() {
		return frequencyListIndex;
	}
	/**
	 * A viewing mode boolean that tells whether or not the x-axis independent variable in Separated Responses mode
	 * is taken from a list already in the Document (true) or is created as a result of the user's categorization settings (false).
	 * @param bUsingIndependentList
	 */
	public void setbUsingIndependentList(boolean bUsingIndependentList) {
		this.bUsingIndependentList = bUsingIndependentList;
	}
	public boolean isbUsingIndependentList() {
		return bUsingIndependentList;
	}


	
}
