package com.quaratro.table.renderers;

import com.ti.education.nspirejdk.IMathRenderer;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class renders the response column of the table.
 */
public class ResponseRenderer extends DefaultTableCellRenderer {

    /**
     * The default serial id
     */
    private static final long serialVersionUID = 1L;

    /**
     * A standard static logger
     */
    private static final Logger LOGGER =
        Logger.getLogger(ResponseRenderer.class.getName());
    private static final int HBORDER = 3;

    /**
     * This map is used by the renderer to tap into the contributions
     * and get their type converters
     *
     * @see IActivityTypeConverter
     * @see IContribution
     */
    private final HashMap<Integer, IActivityTypeConverter> indexToConverterMap;

    /**
     * This convertor is used to be our default convertor
     */
    private final IActivityTypeConverter choiceConverter;

    private final IActivityModel actModel;

    /**
     * This call needs the mapping between the contributions and the index to be
     * passed in.
     *
     * @param actModel the corresponding activity model
     * @param indexToConverterMap the map of all the type converters that
     *            correspond to the index of the question
     */
    public ResponseRenderer(final IActivityModel actModel,
        final HashMap<Integer, IActivityTypeConverter> indexToConverterMap)
    {
        // Fallback converter for cells that hold plain choice text instead of a contribution.
        choiceConverter = NspireJDK.getActivityTypeConverter("choice");
        this.actModel = actModel;
        this.indexToConverterMap = indexToConverterMap;
    }

    /**
     * The overridden method from our super class.
     * Renders the contribution as a math image and sets it as the icon.
     *
     * @param choiceTable - A reference to the JTable we are rendering in.
     * @return - this, after being set up with the correct rendering
     */
    public Component getTableCellRendererComponent(final JTable choiceTable, final Object value, final boolean isSelected, final boolean hasFocus,
        final int rowPosInViewNotDataModel, final int column)
    {
        IContribution c = null;
        if (value instanceof IContribution) {
            c = (IContribution) value;
        }
        String contributionString = "";
        if (null == c)
        {
            /*
             * There was no actual contribution associated with this, we just
             * have to get the text from the model and render that on
             */
            String modifiedString = "";
            try
            {
                // Reads model column 2 with the view row index, so this relies on view and model
                // rows lining up.
                modifiedString =
                    (String) choiceTable.getModel().getValueAt(rowPosInViewNotDataModel,
                        2);
                contributionString =
                    choiceConverter.contributionToNspireRichText(actModel, modifiedString);
            }
            catch (final IActivityTypeConverter.InvalidContributionException e)
            {
                ResponseRenderer.LOGGER.log(Level.SEVERE, "INVALID CONTRIBUTION EXCEPTION for : " + e.getMessage(), e);
            }
            /*
             * Fall back to a placeholder text when the conversion produced
             * nothing
             */
            if (contributionString.length() == 0)
            {
                contributionString = "Invalid Contribution";
            }
        }
        else
        {
            final Integer index = c.getIndex();
            // Every question index must have a converter in the map.
            final IActivityTypeConverter converter = indexToConverterMap.get(index);

            try
            {
                contributionString = converter.contributionToNspireRichText(actModel, c.getValue());
            }
            catch (final IActivityTypeConverter.InvalidContributionException e)
            {
                ResponseRenderer.LOGGER.log(Level.SEVERE, "INVALID CONTRIBUTION EXCEPTION for contribution: " + e.getMessage(), e);
                contributionString = "Invalid Contribution";
            }
        }
        // The cell width sets the image wrap width: a 200-pixel cell renders at 194 pixels, after
        // the 3-pixel border on each side.
        final Dimension size =
            choiceTable.getCellRect(rowPosInViewNotDataModel, column, false).getSize();

        // This colour argument for the math renderer switches when the row is selected.
        int backColor = 0x000000;
        if (isSelected)
        {
            backColor = 0xFFFFFF;
        }
        final Image tmpImg =
            actModel.getMathRenderer().renderMathString(contributionString,
                true, 20, size.width
                    - ResponseRenderer.HBORDER * 2, -1,
                IMathRenderer.Justification.LEFT, backColor);
        final ImageIcon imageIcon = new ImageIcon(tmpImg);
        setIcon(imageIcon);

        // The height is set only when it differs, because setting it repaints the table, which
        // calls this renderer again.
        if (choiceTable.getRowHeight(rowPosInViewNotDataModel) != imageIcon.getIconHeight())
        {
            // Fit the row height to the rendered image
            choiceTable.setRowHeight(rowPosInViewNotDataModel,
                imageIcon.getIconHeight());
        }

        // An empty string is passed so the cell shows only the icon, not text.
        super.getTableCellRendererComponent(choiceTable, "", isSelected,
            hasFocus, rowPosInViewNotDataModel, column);
        setHorizontalAlignment(SwingConstants.CENTER);

        // The left inset matches the HBORDER that was subtracted when sizing the image.
        setBorder(new EmptyBorder(8, ResponseRenderer.HBORDER, 0, 0));

        return this;
    }
}
