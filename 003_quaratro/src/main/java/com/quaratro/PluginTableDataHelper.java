package com.quaratro;

import com.quaratro.bargraph.SeparatedResponsesModel.Category;
import com.quaratro.listset.VersatileRow;
import com.quaratro.table.PointDataTable;
import com.quaratro.table.PointTableModelProxy;
import com.quaratro.table.SortableFilterableTableModel;
import com.quaratro.table.SortableTableModelProxy;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter.InvalidContributionException;
import com.quaratro.table.RichCoordinate;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.education.nspirejdk.math.TIMathException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;

/**
 * This is a helper class which is used to retrieve - from the selected cell and it's neighbors - 
 * the data that is necessary to be copied or sent as a result of a user selection in the 
 * "Build Lesson-> Organize activity"
 * 
 */
public class PluginTableDataHelper {
	
	/**the logger*/
	private static final Logger LOG = Logger.getLogger(PluginTableDataHelper.class.getName());
	
	/**the value corresponding to the student column*/
	private static final int STUDENT_COLUMN = 0;
	/**the value corresponding to the response column*/
	private static final int RESPONSE_COLUMN = 1;
	/**the value corresponding to the time column*/
	private static final int TIME_COLUMN = 2;
	
	/**the index corresponding to the copy action return value*/
	private static final int COPY_ACTION = 0;
	/**the index corresponding to the copy action return value - columns only*/
	private static final int COPY_INDEX = 1;
	
	/**a reference to the table the data will be extracted from*/
	private static JTable myTable;
	
	/** 
	 * the activityModel used for contributions traversion and translation 
	 * [as contributions may have different formats that needs to be translated]
	 */
	private static IActivityModel activityModel;
	
	/** boolean value used to flag a send action instead of a copy action */
	private static boolean isSend = false;
	
	/** boolean value is used to flag an action of a "copy selected" type */
	private static boolean isCopySelected = false;
	
	/** delimitator used when compose the content to be send */
	private static final char COMA_SEPARATOR = ',';
	
	/** the character used to quote the text values that will be send to WS3 */
	private static final char DOUBLE_QUOTE = '"';
	
	/**
	 * String representing the UI message signaling that none of the supported 
	 * convertors can be used on the given contribution
	 */
	private static final String UNCOPYABLE_CELL = ProcessStrings.getString("uncopyable.cell");
	
	/**
	 * This method set the delimitators depending on the nature of the action to be performed
	 * @param actionType
	 * 						the <code>ActionsType</code> object corresponding to the action that needs
	 * 						to be performed
	 */
	private static void setDelimitators(ActionsType actionType){

		// The flags are static and reset on every call. Later branches read them instead of the
		// argument, so this must run first. When both are false the action is COPYALL.
		if (actionType == ActionsType.SEND){
			isSend = true;
		} else {
			isSend = false;
		}
		
		if (actionType == ActionsType.COPYSELECTED){
			isCopySelected = true;
		} else {
			isCopySelected = false;
		}
	}
	
	/**
	 * Method used to retrieve the string containing the data necessary to perform the
	 * copy or send action on the table
	 * 
	 * @param actionType the actions type
	 * @param table the table this action is performed on
	 * @param model the model of the activity
	 *
	 * @return String[] an array containing data to be copied or send
	 */
	protected static String[] getData(ActionsType actionType, JTable table, IActivityModel model) {
    	
    	// All per-call state lives in static fields, so one getData call must finish before the
    	// next one starts.
    	setDelimitators(actionType);
    	setMyTable(table);
    	setActivityModel(model);
    	int rowNumber = 0;
    	int selectedRow = 0;
    	
    	StringBuilder insertString;
    	
    	// Null is returned only when both the model and the table are null.
    	if (getActivityModel() == null && getMyTable() == null){
    		return null;
    	}
    	
    	int columnNumber = myTable.getColumnCount();
    	Object selectedValue = null;
    	
    	StringBuffer copyStringBuffer = null;
    	
    	int[] selectedRows = null;
    	
    	String[] retValue;
    	
    	// Send layout: entries 0 to columnNumber-1 collect one record per column, and entry
    	// columnNumber collects the header names. For example, columns Student, Response and Time
    	// give "Student,Response,Time," in the last entry before the trailing comma is chopped.
    	if (isSend){
    		retValue = new String[columnNumber + COPY_INDEX];
    		for (int i = 0; i < columnNumber; i++){
    			if (i == STUDENT_COLUMN ) {
    				// STUDENT_COLUMN is 0, so the first pass starts the header entry instead of
    				// appending to null, which would add the text "null".
    				retValue[columnNumber] = myTable.getColumnName(i) + COMA_SEPARATOR;
    			} else{
    				retValue[columnNumber] = retValue[columnNumber] + myTable.getColumnName(i) + COMA_SEPARATOR;
    			}
    		}
    		// Column records start empty so that later concatenation does not begin with "null".
    		retValue[0] = "";
    		for (int i = 1; i < columnNumber; i++){
    			retValue[i] = "";
    		}
    	} else {
    		copyStringBuffer = new StringBuffer();
    		retValue = new String[1];
    	}
    	
    	if (isCopySelected){
    		// The selected indices are view rows in increasing order, and getValueAt below also
    		// takes view indices.
    		selectedRows = myTable.getSelectedRows();
    		rowNumber = selectedRows.length;
    	} else{
    		rowNumber = myTable.getRowCount();
    	}
    	
    	for (int row = 0; row < rowNumber; row++){
    		
    		if (isCopySelected){
    			selectedRow = selectedRows[row];
    		}

    		// Each cell goes through one type chain in a fixed order. IContribution is tested
    		// first and then split by table or model type, so reordering the checks changes the
    		// output.
    		for (int col = 0; col < columnNumber; col++){

    			selectedValue = null;
    			if (isCopySelected){
    				selectedValue = myTable.getValueAt(selectedRow, col);
    			} else{
    				selectedValue = myTable.getValueAt(row, col);
    			}
    			insertString = new StringBuilder();
    			
    			if (selectedValue instanceof IContribution) {
    				
    				// In a PointDataTable, every contribution cell, whatever its column, gives
    				// only the participant's name.
    				if (myTable instanceof PointDataTable){
    					if (isSend){
    						//a poin response
        					insertString.append(DOUBLE_QUOTE);
        					insertString.append(((IContribution) selectedValue).getParticipant().getDisplayableName());
        					insertString.append(DOUBLE_QUOTE);
        					insertString.append(COMA_SEPARATOR);
        				} else {
        					copyStringBuffer.append(((IContribution) selectedValue).getParticipant().getDisplayableName());
        				}
    				} else if (myTable.getModel() instanceof SortableTableModelProxy){
            			// summary unsorted view
    					String value = ((IContribution) selectedValue).getValue();

            			// Equation and expression values are sent unquoted only when the math
            			// engine can evaluate them, so they arrive as math. Everything else is
            			// sent as quoted text.
            			if (isSend){
            				///a equation point response
            				if (value.startsWith("equation") || value.startsWith("expression")){
            					if (isMathEvaluable(getContributionValue(value))){
            						insertString.append(getContributionValue(value));
                					insertString.append(COMA_SEPARATOR);
            					} else {
                					insertString.append(DOUBLE_QUOTE);
                					insertString.append(getContributionValue(value));
                					insertString.append(DOUBLE_QUOTE);
                					insertString.append(COMA_SEPARATOR);
            					}
            				} else {
            					//any other response type
            					insertString.append(DOUBLE_QUOTE);
            					insertString.append(getContributionValue(value));
            					insertString.append(DOUBLE_QUOTE);
            					insertString.append(COMA_SEPARATOR);
            				}
            			} else {
            				copyStringBuffer.append(getContributionValue(value));
            			}
    				} else if (myTable.getModel() instanceof SortableFilterableTableModel){
                		
                		// Columns are chosen by index: 0 is the student, 1 the response, 2 the
                		// time. Any other column adds no text, though copy mode still adds its
                		// tab.
                		if (col == STUDENT_COLUMN) {
                			if (isSend){
                				//student column
                				insertString.append(DOUBLE_QUOTE);
                				insertString.append(((IContribution) selectedValue).getParticipant().getDisplayableName());
                				insertString.append(DOUBLE_QUOTE);
                				insertString.append(COMA_SEPARATOR);
                			} else {
                				copyStringBuffer.append(((IContribution) selectedValue).getParticipant().getDisplayableName());
                			}
                		} else if (col == RESPONSE_COLUMN){
                			//response column - text response
                			String value = ((IContribution) selectedValue).getValue();
                			
                			if (isSend){
                				//needs to be send
                				insertString.append(DOUBLE_QUOTE);
                				insertString.append(getContributionValue(value));
                				insertString.append(DOUBLE_QUOTE);
                				insertString.append(COMA_SEPARATOR);
                			} else {
                				copyStringBuffer.append(getContributionValue(value));
                			}
                		} else if (col == TIME_COLUMN){
                			Date date = ((IContribution) selectedValue).getTimestamp();
                			// The time is formatted in the JVM default time zone with millisecond
                			// detail, for example "14:05:09.250".
                			DateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
                			String value = formatter.format(date);
                			
                			if (isSend){
                				//time value
                				insertString.append(DOUBLE_QUOTE);
                				insertString.append(value);
                				insertString.append(DOUBLE_QUOTE);
                				insertString.append(COMA_SEPARATOR);
                			} else {
                				copyStringBuffer.append(value);
                			}
                		}
                	} else if (myTable.getModel() instanceof PointTableModelProxy){

                		if (col == STUDENT_COLUMN) {
                			//student column
                			if (isSend){
                				insertString.append(DOUBLE_QUOTE);
                				insertString.append(((IContribution) selectedValue).getParticipant().getDisplayableName());
                				insertString.append(DOUBLE_QUOTE);
                				insertString.append(COMA_SEPARATOR);
                			} else {
                				copyStringBuffer.append(((IContribution) selectedValue).getParticipant().getDisplayableName());
                			}
                		} else if (col == RESPONSE_COLUMN){
                			//response column - points
                			String value = ((IContribution) selectedValue).getValue();
        					// Without a converter, or when conversion fails, the raw value is
        					// used, so a response cell in this column is never left empty.
        					IActivityTypeConverter convertor = NspireJDK.getActivityTypeConverterForContribution(value);
        					if (convertor == null) {
        						if (isSend){
        							//a point response
        							insertString.append(DOUBLE_QUOTE);
        							insertString.append(value);
        							insertString.append(DOUBLE_QUOTE);
        							insertString.append(COMA_SEPARATOR);
        						} else {
        							copyStringBuffer.append(value);
        						}
        					} else {
        						try {
        							String contRichText = convertor.contributionToNspireRichText(activityModel, value);
        							String plainText = activityModel.getMathRenderer().getPlainText(contRichText);
        							if (isSend){
        								//a point response
        								insertString.append(DOUBLE_QUOTE);
        								insertString.append(plainText);
        								insertString.append(DOUBLE_QUOTE);
        								insertString.append(COMA_SEPARATOR);
        							} else {
        								copyStringBuffer.append(plainText);
        							}
        						} catch (InvalidContributionException e) {
        							LOG.log(Level.SEVERE, e.getMessage(), e);
        							if (isSend){
        								//a point response
        								insertString.append(DOUBLE_QUOTE);
        								insertString.append(value);
        								insertString.append(DOUBLE_QUOTE);
        								insertString.append(COMA_SEPARATOR);
        							} else {
        								copyStringBuffer.append(value);
        							}
        						}
        					}
                		} else if (col == TIME_COLUMN){
                			Date date = ((IContribution) selectedValue).getTimestamp();
                			DateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
                			String value = formatter.format(date);
                			
                			// Unlike the time column of SortableFilterableTableModel, this time is
                			// sent without quotes.
                			if (isSend){
                				//time value
                				insertString.append(value);
                				insertString.append(COMA_SEPARATOR);
                			} else {
                				copyStringBuffer.append(value);
                			}
                		}
                	}
    				
    			} else if (selectedValue instanceof RichCoordinate){
    				
    				// The coordinate text is sent unquoted.
    				if (isSend){
    					//RichCoordinate point response
    					insertString.append(((RichCoordinate) selectedValue).getStringValue());
    					insertString.append(COMA_SEPARATOR);
    				} else {
    					copyStringBuffer.append(((RichCoordinate) selectedValue).getStringValue());
    				}
    				
    			} else if (selectedValue instanceof List){
    				
    				// A list cell is exported as its element count; a three-part response gives
    				// "3".
    				if (isSend){
    					//Multipart response
    					insertString.append(String.valueOf(((List<?>) selectedValue).size()));
    					insertString.append(COMA_SEPARATOR);
    				} else {
    					copyStringBuffer.append(((List<?>) selectedValue).size());
    				}
    				
    			} else if (selectedValue instanceof Category){
    				// The category label is in the student column and goes through the math
    				// renderer only when it contains "<r2dtotree>". The count is in the response
    				// column. Other columns add nothing.
    				if (col == STUDENT_COLUMN){
    					//Separated category
    					String catRichText = ((Category) selectedValue).getStringRepresentation();
    					String plainText = "";
    					if (catRichText.contains("<r2dtotree>")){
    						plainText = activityModel.getMathRenderer().getPlainText(catRichText);
    					} else {
    						plainText = catRichText;
    					}
    					if (isSend){
    						insertString.append(DOUBLE_QUOTE);
    						insertString.append(plainText);
    						insertString.append(DOUBLE_QUOTE);
        					insertString.append(COMA_SEPARATOR);
    					} else {
    						copyStringBuffer.append(plainText);
    					}
    				} else if (col == RESPONSE_COLUMN){
    					if (isSend){
    						insertString.append(String.valueOf(((Category) selectedValue).getCount()));
        					insertString.append(COMA_SEPARATOR);
    					} else {
    						copyStringBuffer.append(((Category) selectedValue).getCount());
    					}
    				}
    			} else if (selectedValue instanceof IParticipant){
    				//the student column
        			if (isSend){
        				insertString.append(DOUBLE_QUOTE);
        				insertString.append(((IParticipant) selectedValue).getDisplayableName());
        				insertString.append(DOUBLE_QUOTE);
        				insertString.append(COMA_SEPARATOR);
        			} else {
        				copyStringBuffer.append(((IParticipant) selectedValue).getDisplayableName());
        			}
    			} else if (selectedValue instanceof VersatileRow){
    				//list output
    				String[] strRow = ((VersatileRow) selectedValue).getStringValues();
    				// Index 0 of the row values is skipped. Value i goes to column i - 1 + col;
    				// with col 0 and values {a, b, c}, b goes to column 0 and c to column 1.
    				for (int i = 1; i < strRow.length; i++){
    					String value ;

    					// Values the engine can evaluate stay bare and others are quoted. This
    					// applies in copy mode too, so the quotes reach the clipboard.
    					if (isMathEvaluable(strRow[i])){
    						value = strRow[i];
    					} else {
    						value = DOUBLE_QUOTE + strRow[i] + DOUBLE_QUOTE;
    					}
    					int crtColumn = i - 1 + col;
    					if (isSend){
    						retValue[crtColumn] = retValue[crtColumn] + value;
    						retValue[crtColumn] = retValue[crtColumn] + COMA_SEPARATOR;
    					} else {
    						copyStringBuffer.append(value);
    						if (i < strRow.length - 1){
    							copyStringBuffer.append("\t");
    						}
    					}
    				}
    				// Ends the column loop, so one VersatileRow cell supplies the rest of the row
    				// and no trailing tab is added.
    				break;
    			} else if (selectedValue instanceof Integer){
    				//points
    				String key = null;
    				String value = "";
    				// Because "choices" also starts with "choice", the second test adds nothing.
    				// With a choice format the Integer is a 1-based index into getChoices(): 2
    				// gives the second choice as plain text.
    				if (((String) activityModel.getContributionFormats().get(0)).startsWith("choices") || 
    						((String) activityModel.getContributionFormats().get(0)).startsWith("choice")){
    					//multiple points
    					key = (String) activityModel.getChoices().get(((Integer)selectedValue).intValue() - 1);
    					value = activityModel.getMathRenderer().getPlainText(key);
    				} else {
    					value = ((Integer)selectedValue).toString();
    				}
    				if (isSend){
    					insertString.append(value);
    					insertString.append(COMA_SEPARATOR);
    				} else {
    					copyStringBuffer.append(value);
    				}
    				
    			} else if (selectedValue instanceof String){
    				//other responses
    				String value = (String) selectedValue;
    				// With a converter the cell is rendered to plain text. An empty rendering
    				// falls back to the raw string, and a failed conversion gives UNCOPYABLE_CELL.
    				// Without a converter the raw string is used.
    				IActivityTypeConverter convertor = NspireJDK.getActivityTypeConverterForContribution(value);
    				if (convertor != null){
    					try {
    						String contRichText = convertor.contributionToNspireRichText(activityModel, value);
    						String contText = activityModel.getMathRenderer().getPlainText(contRichText);
    						if (contText.equals("")){
    							//test for html as contribution for fill in the blanks question
    							if (isSend){
    								insertString.append(DOUBLE_QUOTE);
    								insertString.append((String) selectedValue);
    								insertString.append(DOUBLE_QUOTE);
    								insertString.append(COMA_SEPARATOR);
    							} else {
    								copyStringBuffer.append((String) selectedValue);
    							}
    						} else {
    							if (isSend){
    								insertString.append(DOUBLE_QUOTE);
    								insertString.append(contText);
    								insertString.append(DOUBLE_QUOTE);
    								insertString.append(COMA_SEPARATOR);
    							} else {
    								copyStringBuffer.append(contText);
    							}
    						}
    					} catch (InvalidContributionException e) {
    						if (isSend){
    							//for unknown contribution types
    							insertString.append(DOUBLE_QUOTE);
    							insertString.append(UNCOPYABLE_CELL);
    							insertString.append(DOUBLE_QUOTE);
    							insertString.append(COMA_SEPARATOR);
    						} else {
    							copyStringBuffer.append(UNCOPYABLE_CELL);
    						}
    						//log the error
    						LOG.log(Level.SEVERE, e.getMessage(), e);
    					}
    				} else {
    					if (isSend){
    						insertString.append(DOUBLE_QUOTE);
    						insertString.append(value);
    						insertString.append(DOUBLE_QUOTE);
    						insertString.append(COMA_SEPARATOR);
    					} else {
    						copyStringBuffer.append(value);
    					}
    				}

    			} else {
    				//any other type of value is marked as uncopyable
    				if (isSend){
    					// Null cells also land here, because instanceof is false for null.
    					insertString.append(DOUBLE_QUOTE);
    					insertString.append(UNCOPYABLE_CELL);
    					insertString.append(DOUBLE_QUOTE);
    					insertString.append(COMA_SEPARATOR);
    				} else {
    					copyStringBuffer.append(UNCOPYABLE_CELL);
    				}
    			}
    			
    			//append the cell to its column record
    			if (isSend){
    				// Each cell adds its "value," text to its own column's record. A cell that
    				// produced no text adds nothing.
    				retValue[col] = retValue[col] + insertString;
    			}
    			
    			//building the cells contents
    			if (col  < columnNumber - 1){
    				// Tabs go between cells only, never after the last column.
    				if (!isSend){
    					//copying
    					copyStringBuffer.append("\t");
    				}

    			}
    		}
    		//new line
			if (isCopySelected){
				// Newlines go between rows only, none after the last. Send mode never adds them;
				// its records are split by commas.
				if (row < rowNumber - 1){
					//new line for "copy selected" action
					copyStringBuffer.append("\n");
				}
			} else if (row < rowNumber - 1){
				if (!isSend){
        			//new line for "copy all" action
        			copyStringBuffer.append("\n");
				}
			}
    	}
    	if (isSend){
			//chop the last character at each record of retValue
			for (int i = 0; i < retValue.length; i++){
				// Removes the trailing comma from every record and from the header: "Ann,Bob,"
				// becomes "Ann,Bob". A record with no cells stays "".
				retValue[i] = chop(retValue[i], COMA_SEPARATOR);
			}
    	} else {
			// Copy results always occupy index 0, which the copy actions read as COPY_ACTION.
			retValue[COPY_ACTION] = copyStringBuffer.toString();
    	}
    	return retValue;
    }
	
	/**
	 * Method that is used to traverse the contribution
	 * @param contribution
	 * 					the contribution to be traversed
	 * @return the String from the given contribution
	 */
	private static String getContributionValue(String contribution){
		// Without a converter the input is returned unchanged. The choice, text, point and
		// chemistry formats are rendered to plain text; all other formats become evaluable text,
		// or the raw input when that fails.
		IActivityTypeConverter convertor = NspireJDK.getActivityTypeConverterForContribution(contribution);
		if (convertor != null){
			if (contribution.startsWith("choice") || contribution.startsWith("text") ||
						contribution.startsWith("point") || contribution.startsWith("chemistry")){
				//computes the rich text for categoricals and definitives and other types
				try {
					String contRichText = convertor.contributionToNspireRichText(activityModel, contribution);
					String contText = activityModel.getMathRenderer().getPlainText(contRichText);
					// "\\0el {" is six characters, so substring(6, length - 1) drops the wrapper
					// and its closing brace: "\0el {abc}" becomes "abc".
					if (contText.startsWith("\\0el {") && contText.endsWith("}")){
						//strip the "\0el {...}" wrapper
						contText = contText.substring(6, contText.length() - 1);
					}

					// An empty rendering becomes one space, so the cell still has content; in send
					// mode it is sent as a quoted space.
					if(contText.length() == 0){
						contText = " ";
					}
					return contText;
				} catch (InvalidContributionException e) {
					LOG.log(Level.SEVERE, e.getMessage(), e);
					// A failed rendering shows the localized uncopyable text instead of the raw
					// contribution.
					return UNCOPYABLE_CELL;
				}
			} else {
				//for numerical text	
				try {
					return convertor.contributionToEvaluableText(activityModel, contribution);
				} catch (InvalidContributionException e) {
					LOG.log(Level.SEVERE, e.getMessage(), e);
					return contribution;
				}
			}
		}
		return contribution;
	}
	
	/**
	* Return a new String that is chopped if last character of String str is a character equals to the chop parameter
	*     
	* @param str -- the String to chop the last character off of
	* @param chopString -- the character used to compare with the character to be retrieved and remove
	* @return String str chopped or the origin srtring if the above condition is not accomplished
	*/
	private static String chop(String str, char chopString){
		if (str == null){
			return null;
		}
		int strLength = str.length();
		// Any string shorter than two characters becomes "", whatever its last character is: ","
		// and "a" both give "".
		if (strLength < 2){
			return ""; //strings shorter than two characters become empty
		}
		int lastIndex = strLength - 1;
		String ret = str.substring(0, lastIndex);
		char lastChar = str.charAt(lastIndex);
		if (lastChar == chopString) {
			return ret;
		}
	
		return str; //last character was not char
	}
	
	/**
	 * Check is an evaluable mathematical expression (the check is done using the NspireJDK engine)
	 * @param expr
	 * 			expression to be checked
	 * @return <code>true</code> is the expression is evaluable,
	 * <code>false</code> otherwise
	 */
	private static boolean isMathEvaluable(String expr){
		boolean result = false;
		try {
			// Any non-null result of approx(...) counts as evaluable. Engine errors mean false and
			// are logged only at FINER.
			result = NspireJDK.getMathEngine().eval("approx(" + expr + ")") != null;
		} catch (TIMathException e) {
			LOG.log(Level.FINER, e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Returns the table the action is applied upon
	 * @return the table the action is applied upon
	 */
	private static JTable getMyTable() {
		return myTable;
	}

	/**
	 * Sets the table the action is performed on
	 * @param myTable
	 * 				the table the action is performed on
	 */
	private static void setMyTable(JTable myTable) {
		PluginTableDataHelper.myTable = myTable;
	}

	/**
	 * Returns the activity model upon which the action is performed
	 * @return the activity model upon which the action is performed
	 */
	private static IActivityModel getActivityModel() {
		return activityModel;
	}

	/**
	 * Sets the activity model upon which the action is performed
	 * @param activityModel
	 * 				activity model upon which the action is performed
	 */
	private static void setActivityModel(IActivityModel activityModel) {
		PluginTableDataHelper.activityModel = activityModel;
	}
	
}
