package com.quaratro.table;

import com.quaratro.cartesian.ParseTools;
import com.ti.education.nspirejdk.activity.model.IContribution;

/**
 * Point table model: a row per point contribution holding the contribution and its x and y coordinates.
 */
public class PointTableModel extends StudentTableModel {
	private static final long serialVersionUID = 1L;

	public PointTableModel(String[] columnHeaders) {
		super(columnHeaders);
	}

	@Override
	public Class getColumnClass(int columnIndex) {
		return columnIndex == 0 ? IContribution.class : RichCoordinate.class;
	}

	@Override
	public Object[] rowFromContribution(IContribution contribution) {
		String[] coordinates = ParseTools.getCoordinateExpressionsFromContribution(contribution);
		return new Object[] {contribution, new RichCoordinate(coordinates[0]), new RichCoordinate(coordinates[1])};
	}
}
