/*
 * Renders a category cell as an image of the category's string representation, drawn by the
 * activity model's math renderer to fit the column width less a 30-pixel buffer. It also resizes
 * the row to the image height. When correctness display is on, a numeric category in column 0 gets
 * a correct or incorrect icon beside its image through DoubleImageIcon. Otherwise a 30-pixel left
 * border fills the space the icon would use. Correctness comes from passing the single correct
 * contribution string to the category model and checking whether the category's number is among
 * the values it extracts.
 */
package com.quaratro.table.separated;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.quaratro.bargraph.SeparatedResponsesModel;
import com.ti.education.nspirejdk.IMathRenderer;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.model.IActivityModel;

import java.awt.Component;
import java.awt.Image;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer for table cells of list view mode of separated responses
 */
public class CategoryStringRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    /**
     * This buffer is both taken off the render width and used as the left inset of EMPTYBORDER.
     * For a 200-pixel cell the image is limited to 170 pixels and then shifted 30 to the right.
     */
    private static final int BUFFERFORIMAGE = 30;

    private IActivityModel actModel;
    private SeparatedResponsesModel categoryServer;

    private static final Border EMPTYBORDER = BorderFactory.createEmptyBorder(0, BUFFERFORIMAGE, 0, 0);
    /**
     * Both marker icons are loaded once when the class initialises and are shared by every
     * renderer.
     */
    private static final ImageIcon CORRECTICON = ProcessResources.loadIcon(ProcessStrings.getString("multi.bar.correct.icon"));
    private static final ImageIcon INCORRECTICON = ProcessResources.loadIcon(ProcessStrings.getString("multi.bar.incorrect.icon"));

    public CategoryStringRenderer(IActivityModel model, SeparatedResponsesModel sCR) {
        super();
        this.actModel = model;
        this.categoryServer = sCR;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        //evaluate text inside
        SeparatedResponsesModel.Category cat = (SeparatedResponsesModel.Category) value;
        String symbolicRep = cat.getStringRepresentation();

        // The math image is drawn in black normally and in white on selected rows.
        int color = 0;
        if (isSelected)
            color = 0xFFFFFF;

        //figure out width
        int width = table.getCellRect(row, column, false).width;

        //calculate imagemax
        Image img = actModel.getMathRenderer().renderMathString(symbolicRep, true, 20, width - BUFFERFORIMAGE, -1, IMathRenderer.Justification.LEFT, color);
        // Wrapping the rendered image in an icon gives the height used to size the row below.
        ImageIcon icon = new ImageIcon(img);

        this.setIcon(icon);

        //size row
        int iconHeight = icon.getIconHeight();
        // The height is changed only when it differs, because setting a row height makes the table
        // relayout and repaint, which calls this renderer again.
        if (table.getRowHeight(row) != iconHeight) {
            table.setRowHeight(row, iconHeight);
        }

        // Empty text is passed so only the icon shows. The icon set earlier is kept, and alignment
        // is set afterwards because the superclass call configures the label.
        super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
        setHorizontalAlignment(SwingConstants.LEFT);

        // Markers apply only to column 0 while correctness display is on, and only to categories
        // that have a numeric representation. Text categories fall through to the plain border.
        if (NspireJDK.isShowingCorrect() && column == 0 && cat != null) {
            Double numRep = cat.getNumericRepresentation();
            if (numRep != null) {
                //need to determine if correct or not
                List<String> correctAnswers = actModel.getCorrectContributionStrings();
                // Only exactly one correct answer is compared. Zero or several correct answers
                // mark the category incorrect.
                if (correctAnswers.size() == 1) {
                    String correctAnswer = correctAnswers.get(0);
                    List<Double> corrDubs = categoryServer.extractIndicesFromMultResp(correctAnswer);
                    // List.contains uses Double.equals, so the category value must equal an
                    // extracted value exactly, for example 2.0 against 2.0.
                    if (corrDubs.contains(numRep)) {
                        // Returning early skips EMPTYBORDER, because the marker icon now takes up
                        // the left space.
                        setIcon(new DoubleImageIcon(CORRECTICON, icon));
                        return this;
                    } else {
                        setIcon(new DoubleImageIcon(INCORRECTICON, icon));
                        return this;
                    }
                } else {
                    //no single correct answer to compare against, so marked incorrect
                    setIcon(new DoubleImageIcon(INCORRECTICON, icon));
                    return this;
                }
            }
        }
        // This is reached only when no marker was added.
        this.setBorder(EMPTYBORDER);

        return this;
    }

}
