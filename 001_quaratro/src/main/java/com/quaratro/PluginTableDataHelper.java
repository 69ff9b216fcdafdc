/*
 * Turns the contents of a Swing table into text, either as one tab- and newline-separated block
 * for copying or as one comma-separated string per column plus a header string for sending.
 * getData is the single entry point: it stores the action flags, the table and the activity model
 * in static fields, then walks rows and columns and converts each cell by its runtime type and,
 * for contributions, by the table or model class. Helpers such as getContributionValue read those
 * static fields, so they depend on getData having set them first, and overlapping calls share the
 * same state.
 */
package com.quaratro;

import com.quaratro.bargraph.SeparatedResponsesModel;
import com.quaratro.listset.VersatileRow;
import com.quaratro.table.PointDataTable;
import com.quaratro.table.PointTableModelProxy;
import com.quaratro.table.SortableFilterableTableModel;
import com.quaratro.table.SortableTableModelProxy;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.activity.comparators.utils.RichCoordinate;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.education.nspirejdk.math.TIMathException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;

public class PluginTableDataHelper
{

	private static final Logger LOG = Logger.getLogger(PluginTableDataHelper.class.getName());

	/**
	 * Column positions that give a cell its meaning in the column-aware branches: participant
	 * name, response and timestamp.
	 */
	private static final int STUDENT_COLUMN=0;
	private static final int RESPONSE_COLUMN=1;
	private static final int TIME_COLUMN=2;
	/**
	 * COPY_ACTION is the slot of the single copy result and of the first send column; COPY_INDEX
	 * is where the remaining send columns start.
	 */
	private static final int COPY_ACTION = 0;
	private static final int COPY_INDEX = 1;
	private static JTable myTable;
	private static IActivityModel activityModel;
	/**
	 * Both flags are rewritten at the start of each getData call and are never true together.
	 */
	private static boolean isSend = false;
	private static boolean isCopySelected = false;
	private static final char COMA_SEPARATOR = ',';
	private static final char DOUBLE_QUOTE = '"';
	/**
	 * Placeholder text for cells that cannot be converted, loaded once when the class is
	 * initialised.
	 */
	private static final String UNCOPYABLE_CELL = ProcessStrings.getString("uncopyable.cell");
	
	/**
	 * Sets the send and copy-selected flags from the action type.
	 */
	private static void setDelimitators(ActionsType action){
		// SEND sets isSend, COPYSELECTED sets isCopySelected, and any other action value clears
		// both, giving a plain copy of every row.
		if(action == ActionsType.SEND){
			isSend = true;
		}else{
			isSend = false;
		}
		
		if(action==ActionsType.COPYSELECTED){
			isCopySelected = true;
		}else{
			isCopySelected = false;
		}
			
	}
	
	/**
	 * Collects the data of the table for a copy, copy-selected or send action.
	 * 
	 * For a send, each column is returned as its own comma-separated string, followed by
	 * a string holding the column names. Otherwise the result holds a single string with
	 * tab-separated cells and newline-separated rows.
	 * 
	 * The value of each cell is converted according to its type and the model of the table.
	 */
	protected static String[] getData(ActionsType action, JTable table, IActivityModel model){
		
		setDelimitators(action);
		
		setMyTable(table);
		setActivityModel(model);
		
		if(getActivityModel() != null || getMyTable() != null){
			/**
			 * Set the columns to the number of columns in the table.
			 */
			int columns = getMyTable().getColumnCount(); 
			StringBuffer copy = null;
			int selectedRows [] = null;
			String copyResult[] = null;
			
			/**
			 * If its a sendAction then set the copyResult to a string array.  
			 */			
			if(isSend){
				// One slot per column plus a header slot at index columns; with three columns,
				// slots 0 to 2 collect cell values and slot 3 the names.
				copyResult = new String[columns+1];
				
				/**
				 * Build the string of column names in the last entry.
				 */
				for(int i = 0; i<columns;i++){
					// The header slot starts as null, so the first name assigns instead of
					// appending, otherwise string concatenation would begin the header with the
					// text null. With names Student, Response and Time it reads
					// "Student,Response,Time," before the final chop.
					if(i==COPY_ACTION ){
						copyResult[columns] = getMyTable().getColumnName(i) + COMA_SEPARATOR;
					}else{
						copyResult[columns] = copyResult[columns] + getMyTable().getColumnName(i) +COMA_SEPARATOR;
					}
				}
				/**
				 * Start the column entries as empty strings.
				 */
				copyResult[COPY_ACTION]="";
				// Column slots start empty for the same reason, since every cell below appends
				// with +.
				for(int i = COPY_INDEX; i<columns;i++)
					copyResult[i] = "";
			}else{
				copy = new StringBuffer();
				copyResult = new String[1];
			}
			
			// selectLimit is the number of rows visited and selectedRow maps the loop index to a
			// table row; in a plain copy or a send the index is the row itself.
			int selectLimit = 0;
			int selectedRow = 0;

			// When copying a selection only the selected rows are visited.
			if(isCopySelected){
				selectedRows = getMyTable().getSelectedRows();
				selectLimit = selectedRows.length;
			}else{
				selectLimit = getMyTable().getRowCount();
			}
			
			for(int index = 0; index < selectLimit; index++){
				if(isCopySelected){
					selectedRow = selectedRows[index];
				}
				
				for(int index2 = 0; index2 < columns; index2++){
					Object selectedValue = null;
					if(isCopySelected){
						selectedValue = getMyTable().getValueAt(selectedRow, index2);
					}else{
						selectedValue = getMyTable().getValueAt(index, index2);
					}
					
					// Contribution cells are rendered by table or model class; a PointDataTable
					// always gives the participant name, whatever the column.
					if (selectedValue instanceof IContribution){
						if(getMyTable() instanceof PointDataTable){
							if(isSend){
								copyResult[index2] = copyResult[index2] + DOUBLE_QUOTE + ((IContribution) selectedValue).getParticipant().getDisplayableName() + DOUBLE_QUOTE +COMA_SEPARATOR;
							}else{
								copy.append(((IContribution) selectedValue).getParticipant().getDisplayableName());
							}
						}else{
							if(getMyTable().getModel() instanceof SortableTableModelProxy){
								String contribString = ((IContribution)selectedValue).getValue();
								if(isSend){
									// Equation and expression values are sent without quotes when
									// isMathEvaluable accepts them; every other value is quoted.
									if(contribString.startsWith("equation")||contribString.startsWith("expression")){
										if(isMathEvaluable(getContributionValue(contribString))){
											copyResult[index2] = copyResult[index2] + getContributionValue(contribString) + COMA_SEPARATOR;
										}else{
											copyResult[index2] = copyResult[index2] + DOUBLE_QUOTE + getContributionValue(contribString) + DOUBLE_QUOTE + COMA_SEPARATOR;
										}	
									}else{
										copyResult[index2] = copyResult[index2] + DOUBLE_QUOTE + getContributionValue(contribString) + DOUBLE_QUOTE + COMA_SEPARATOR;
									}
								}else{
									copy.append(getContributionValue(contribString));
								}
							}else if(getMyTable().getModel() instanceof SortableFilterableTableModel){
								// Here the column index decides what to take from the
								// contribution; columns beyond TIME_COLUMN add nothing for this
								// cell, though a copy still gets a tab after it.
								if(index2==STUDENT_COLUMN){
									if(isSend){
										copyResult[index2] = copyResult[index2] + DOUBLE_QUOTE + ((IContribution) selectedValue).getParticipant().getDisplayableName() + DOUBLE_QUOTE + COMA_SEPARATOR;
									}else{
										copy.append(((IContribution) selectedValue).getParticipant().getDisplayableName());
									}
								}else if (index2==RESPONSE_COLUMN){
									String contribString = ((IContribution)selectedValue).getValue();
									if(isSend){
										copyResult[index2] = copyResult[index2] + DOUBLE_QUOTE + getContributionValue(contribString) + DOUBLE_QUOTE + COMA_SEPARATOR;
									}else{
										copy.append(getContributionValue(contribString));
									}
								}else if(index2==TIME_COLUMN){
									Date date = ((IContribution) selectedValue).getTimestamp();
									// Only the time of day is kept, down to milliseconds, for
									// example 14:03:07.250; the date part is dropped.
									SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");
									if(isSend){
										copyResult[index2] = copyResult[index2] + DOUBLE_QUOTE + format.format(date) + DOUBLE_QUOTE + COMA_SEPARATOR;
									}else{
										copy.append(format.format(date));
									}
								}
							}else if (getMyTable().getModel() instanceof PointTableModelProxy){
								if(index2==STUDENT_COLUMN){
									if(isSend){
										copyResult[index2] = copyResult[index2] + DOUBLE_QUOTE + ((IContribution) selectedValue).getParticipant().getDisplayableName() + DOUBLE_QUOTE + COMA_SEPARATOR;
									}else{
										copy.append(((IContribution) selectedValue).getParticipant().getDisplayableName());
									}
								}else if(index2==RESPONSE_COLUMN){
									String contribString = ((IContribution) selectedValue).getValue();
									// Without a converter for the value, the raw contribution
									// string is used.
									IActivityTypeConverter converter = NspireJDK.getActivityTypeConverterForContribution(contribString);

									if (converter == null) {
										if(isSend){
											copyResult[index2] = copyResult[index2] +  DOUBLE_QUOTE + contribString + DOUBLE_QUOTE + COMA_SEPARATOR;
										}else{
											copy.append(contribString);
										}
									} else {
										try {
											// The contribution is converted to rich text and then
											// to plain text; if the converter rejects it, the
											// error is logged and the raw string is used instead.
											String richText = converter.contributionToNspireRichText(activityModel, contribString);
											String contribNspire = activityModel.getMathRenderer().getPlainText(richText);
											if(isSend){
												copyResult[index2] = copyResult[index2] +  DOUBLE_QUOTE + contribNspire + DOUBLE_QUOTE + COMA_SEPARATOR;
											}else{
												copy.append(contribNspire);
											}
										} catch (IActivityTypeConverter.InvalidContributionException error) {
											LOG.log(Level.SEVERE, error.getMessage(), error);
											if(isSend){
												copyResult[index2] = copyResult[index2] +  DOUBLE_QUOTE + contribString + DOUBLE_QUOTE + COMA_SEPARATOR;
											}else{
												copy.append(contribString);
											}
										}
									}
								}else if(index2 == TIME_COLUMN){
									Date date = ((IContribution) selectedValue).getTimestamp();
									SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");
									if(isSend){
										// Unlike the filterable-model branch, the sent time here
										// has no quotes.
										copyResult[index2] = copyResult[index2] + format.format(date) + COMA_SEPARATOR;
									}else{
										copy.append(format.format(date));
									}
								}
							}
						}
					}else if (selectedValue instanceof RichCoordinate){
						if(isSend){
							copyResult[index2] = copyResult[index2] + ((RichCoordinate) selectedValue).getStringValue() + COMA_SEPARATOR;
						}else{
							copy.append(((RichCoordinate) selectedValue).getStringValue());
						}
					}else if (selectedValue instanceof List<?>){
						if(isSend){
							// A list cell contributes only its size, for example 3 for a
							// three-element list.
							copyResult[index2] = copyResult[index2] + String.valueOf(((List<?>) selectedValue).size()) + COMA_SEPARATOR;
						}else{
							copy.append(((List<?>) selectedValue).size());
						}
					}else if (selectedValue instanceof SeparatedResponsesModel.Category){
						// A category gives its text in column 0 and its count in column 1; text
						// holding the r2dtotree marker is first made plain by the math renderer.
						if(index2==STUDENT_COLUMN){
							String contribString = ((SeparatedResponsesModel.Category) selectedValue).getStringRepresentation();
							if(contribString.contains("<r2dtotree>")){
								contribString = activityModel.getMathRenderer().getPlainText(contribString);
							}
							if(isSend){
								copyResult[index2] = copyResult[index2] + DOUBLE_QUOTE + contribString + DOUBLE_QUOTE + COMA_SEPARATOR;
							}else{
								copy.append(contribString);
							}
						}else if(index2==RESPONSE_COLUMN){
							if(isSend){
								copyResult[index2] = copyResult[index2] + String.valueOf(((SeparatedResponsesModel.Category) selectedValue).getCount()) + COMA_SEPARATOR;
							}else{
								copy.append(((SeparatedResponsesModel.Category) selectedValue).getCount());
							}
						}
					}else if (selectedValue instanceof IParticipant){
						if(isSend){
							copyResult[index2] = copyResult[index2] + DOUBLE_QUOTE + ((IParticipant)selectedValue).getDisplayableName() + DOUBLE_QUOTE + COMA_SEPARATOR;
						}else{
							copy.append(((IParticipant)selectedValue).getDisplayableName());
						}
					}else if(selectedValue instanceof com.quaratro.listset.VersatileRow){
						// A row object fills several output columns at once: its values from index
						// 1 onward go to slot i-1+index2, so values [x, 5, ab] at column 0 put 5
						// in slot 0 and, if ab does not evaluate, a quoted ab in slot 1. Element 0
						// is skipped.
						String[] strRow = ((VersatileRow)selectedValue).getStringValues();
						for(int i = 1;i < strRow.length;i++){
							String subCopy = "";
							if (isMathEvaluable(strRow[i])) {
								subCopy = strRow[i];
							} else {
								subCopy = DOUBLE_QUOTE + strRow[i] + DOUBLE_QUOTE;
							}
							if(isSend){
								copyResult[i-1+index2] = copyResult[i-1+index2] + subCopy;
								copyResult[i-1+index2] = copyResult[i-1+index2] + COMA_SEPARATOR;
							}else{
								copy.append(subCopy);
								if(i<strRow.length-1)
									copy.append("\t");
							}
						}
						// The row object stands for the whole row, so the remaining columns are
						// not visited and the end-of-column handling below is skipped for this
						// cell.
						break;
					}else if(selectedValue instanceof Integer){
						String response = null;
						//If it was a multiple choice
						if(((String)activityModel.getContributionFormats().get(0)).startsWith("choices")  || ((String)activityModel.getContributionFormats().get(0)).startsWith("choice"))
						{
							//Get the text of the choice
							response = (String)activityModel.getChoices().get(((Integer) selectedValue)-1);
							response = activityModel.getMathRenderer().getPlainText(response);
						}else{
							response =((Integer) selectedValue).toString();
						}
						
						if(isSend){
							copyResult[index2] = copyResult[index2] + response + COMA_SEPARATOR;
						}else{
							copy.append(response);
						}
						
					}else if(selectedValue instanceof String){
						String contribString = (String)selectedValue;
						IActivityTypeConverter converter = NspireJDK.getActivityTypeConverterForContribution(contribString);
						
						if (converter != null) {
							try {
								// A converted value that renders as empty falls back to the raw
								// string; a rejected one becomes the uncopyable placeholder and is
								// logged.
								String richText = converter.contributionToNspireRichText(activityModel, contribString);
								String contribNspire = activityModel.getMathRenderer().getPlainText(richText);
								if(contribNspire.equals("")){
									if(isSend){
										copyResult[index2] = copyResult[index2] + DOUBLE_QUOTE + (String)selectedValue + DOUBLE_QUOTE + COMA_SEPARATOR;
									}else{
										copy.append((String)selectedValue);
									}
								}else{
									if(isSend){
										copyResult[index2] = copyResult[index2] + DOUBLE_QUOTE + contribNspire + DOUBLE_QUOTE + COMA_SEPARATOR;
									}else{
										copy.append(contribNspire);
									}
								}
							} catch (IActivityTypeConverter.InvalidContributionException e) {
								if(isSend){
									copyResult[index2] = copyResult[index2] + DOUBLE_QUOTE + UNCOPYABLE_CELL + DOUBLE_QUOTE + COMA_SEPARATOR;
								}else{
									copy.append(UNCOPYABLE_CELL);
								}
								LOG.log(Level.SEVERE, e.getMessage(), e);
							}
						} else {
							if(isSend){
								copyResult[index2] = copyResult[index2] + DOUBLE_QUOTE + contribString + DOUBLE_QUOTE + COMA_SEPARATOR;
							}else{
								copy.append(contribString);
							}
						}
						
					}else{
						// Any other cell type, null included, becomes the uncopyable placeholder.
						if(isSend){
							copyResult[index2] = copyResult[index2] + DOUBLE_QUOTE + UNCOPYABLE_CELL + DOUBLE_QUOTE + COMA_SEPARATOR;
						}else{
							copy.append(UNCOPYABLE_CELL);
						}
					}
					// Between columns a copy gets a tab. A send on the last visited row drops the
					// trailing comma of every column slot except the last one, which the final
					// pass handles.
					if (index2 < columns-1){
						if(!isSend){
							copy.append("\t");
						}else if(index>=selectLimit-1 && isSend){
							copyResult[index2] = chop(copyResult[index2], COMA_SEPARATOR);
						}	
					}
				}
				// Rows are separated by newlines, with none after the last row. In copy-selected
				// mode isSend is false, so copy exists here.
				if(isCopySelected){
					if(index < selectedRows.length - 1){
						copy.append("\n");
					}
				}else if(index < selectLimit-1 && !isSend){
					copy.append("\n");
				}
			}
					
			if (isSend){
				// The final pass removes a trailing comma from every slot, including the last
				// column and the header; chop leaves a slot without one unchanged.
				for (int i = 0; i < copyResult.length; i++){
					copyResult[i] = chop(copyResult[i], COMA_SEPARATOR);
				}
			}else {
				// A copy returns a one-element array holding the whole text.
				copyResult[COPY_ACTION] = copy.toString();
			}
			return copyResult;
		}else{
			// Reached only when both the table and the model are null.
			return null;
		}
	}
	
	/**
	 * Turns a stored contribution into display or evaluable text. Choice, text, point and
	 * chemistry values go through rich text to plain text, with an empty result replaced by a
	 * single space and a rejected value by the placeholder. Other values that have a converter
	 * become evaluable text, falling back to the raw string. Values without a converter are
	 * returned unchanged.
	 */
	private static String getContributionValue(String contribString){
		IActivityTypeConverter converter = NspireJDK.getActivityTypeConverterForContribution(contribString);
		
		if (converter != null){
			if(contribString.startsWith("choice")||contribString.startsWith("text")||contribString.startsWith("point")||contribString.startsWith("chemistry")){
				try{
					
					String richText = converter.contributionToNspireRichText(activityModel, contribString);
					String contribNspire = activityModel.getMathRenderer().getPlainText(richText);
					// strip an enclosing "\0el {...}" wrapper
					if (contribNspire.startsWith("\\0el {") && contribNspire.endsWith("}"))
					{
						// Dropping the six prefix characters and the closing brace turns \0el
						// {abc} into abc.
						contribNspire = contribNspire.substring(6, contribNspire.length() - 1);
					}
					if (contribNspire.length() == 0)
					{
						contribNspire = " ";
					}
					return contribNspire;
				}catch(IActivityTypeConverter.InvalidContributionException e){
					LOG.log(Level.SEVERE, e.getMessage(), e);
					return UNCOPYABLE_CELL;
				}
			}else{
				try{
					return converter.contributionToEvaluableText(activityModel, contribString);
				}catch(IActivityTypeConverter.InvalidContributionException e){
					LOG.log(Level.SEVERE, e.getMessage(), e);
					return contribString;
				}
			}
		}
		return contribString;
	}
	
	/**
     * Removes the specified delimiter character from the end of a String.
     * <P>
     *
     * @param str String from which to remove delimiter.
     * @param delim the character to remove from the end of the String.
     * @return null for a null String, an empty String for Strings shorter than two characters,
     *         otherwise the String with the trailing delimiter removed (or the original String if it has none).
     */
    private static String chop(String str, char delim) {
        // A null input gives null and an empty one gives empty; otherwise only a final delim is
        // removed, so "a,b," becomes "a,b", "," becomes "" and "a" comes back unchanged.
        if (str == null) {
            return null;
        } else {
            int strLen = str.length();
            if (strLen < 1) {
                return "";
            } else {
                int lastIdx = strLen - 1;
                String ret = str.substring(0, lastIdx);
                char last = str.charAt(lastIdx);
                if (last == delim) {
                    return ret;
                }
            }
        }
        return str;
    }
	

	
	private static boolean isMathEvaluable(String str)
	{
		boolean isEvaluable = false;

		try
		{
			// A string counts as evaluable when approx(str) returns a non-null result; a
			// TIMathException means false and is logged at FINER only.
			isEvaluable = NspireJDK.getMathEngine().eval("approx(" + str + ")") != null;
		}
		catch (TIMathException ex)
		{
			LOG.log(Level.FINER, ex.getMessage());
		}

		return isEvaluable;
	}
	
	private static JTable getMyTable() {
		return myTable;
	}

	private static void setMyTable(JTable myTable) {
		PluginTableDataHelper.myTable = myTable;
	}

	private static IActivityModel getActivityModel() {
		return activityModel;
	}

	private static void setActivityModel(IActivityModel activityModel) {
		PluginTableDataHelper.activityModel = activityModel;
	}
}
