package CELSIUS;

/**
 * Shows text wrapped over several lines. Lines are split on '\n' and cells on spaces, then
 * rewrapped to the width the first time the view is laid out.
 */
public final class WrappedTextView extends LabeledItem {

	private String[] lines;

	private String[][] cells;

	private String[] rawLines;

	private int lineHeight;

	private int firstLine;

	/**
	 * -1 means every wrapped line is shown; any other value fixes the height to that many lines
	 * and pads with blank lines when drawn.
	 */
	public int visibleCount = -1;

	private boolean laidOut = false;

	public LabeledItem highlightText = new LabeledItem("");

	private static int lineGap = 3;

	/**
	 * Creates a view that wraps its text over several lines
	 * 
	 * @param text
	 *            Text displayed inside the view
	 */
	public WrappedTextView(String text) {

		super(text);

		// Trimming stops a leading or trailing newline from adding an empty line.
		text = text.trim();

		scrolling = false;

		LineTokenizer lt = new LineTokenizer(text, '\n');

		lines = new String[lt.countTokens()];

		cells = new String[lines.length][];

		rawLines = new String[lines.length];
		int i = 0;
		while (lt.hasMoreElements()) {
			rawLines[i] = lt.nextToken();
			lines[i] = rawLines[i];

			LineTokenizer lt2 = new LineTokenizer(rawLines[i]);

			cells[i] = new String[lt2.countTokens()];

			int j = 0;
			while (lt2.hasMoreElements()) {
				cells[i][j] = lt2.nextToken();
				j++;
			}
			i++;
		}

	}

	/**
	 * Wraps the words of each line so that they fit the current width
	 */
	public final void layoutLines() {
		// Layout runs once per width or margin change; the setters clear laidOut to force a new
		// pass.
		if (laidOut) {
			return;
		}
		// With no width yet, nothing is wrapped and lines keep the raw text until a width is set.
		if ((cells.length > 0) && (width > 0)) {

			// Upper bound on output lines: every cell plus one per line plus one, and one per
			// character of the line for the hyphen splits, each of which takes at least one.
			int k = 1;

			for (int i = 0; i < cells.length; i++) {
				k += cells[i].length + 1 + rawLines[i].length();
			}

			String[] tmpCells = new String[k];
			k = 0;

			int maxWidthNotSet = 0;

			// Usable text width. For example a width of 120 with margins of 2, 2, 2 and 2 leaves
			// 120 - 6 - 8 = 106 pixels.
			int width1 = (width - 6 - textLeftMargin - textRightMargin
					- getLeftMargin() - getRightMargin());

			for (int i = 0; i < rawLines.length; i++) {
				String textLine;
				String currentLine;

				// An empty source line still produces one empty output line, so blank lines
				// survive wrapping.
				if (cells[i].length == 0) {
					textLine = null;
					currentLine = "";
				} else {
					textLine = cells[i][0];
					currentLine = textLine;
				}
				int lineWidth = font.stringWidth(currentLine)
						+ (hasIcon ? (icon.getWidth() + 10) : 0);

				// split the first cell while it is wider than the view
				while (lineWidth > width1) {
					// estimation of the number of chars that fit, keeping room
					// for the hyphen
					int pos = (width1 - font.stringWidth("-"))
							* (textLine.length()) / lineWidth;

					new StringBuffer().append("test ").append(
							lineWidth).append(" ").append(width).append(
							" ").append(pos).append(" ").append(textLine)
							.toString();
					tmpCells[k] = new StringBuffer().append(
							textLine.substring(0, pos)).append("-").toString();
					k++;

					textLine = textLine.substring(pos);
					currentLine = textLine;

					lineWidth = font.stringWidth(textLine);

					maxWidthNotSet = Math.max(lineWidth,
							maxWidthNotSet);

				}

				// tmpCells has room for every line, so the k bound never drops a word.
				for (int j = 1; (j < cells[i].length) && (k < tmpCells.length); j++) {
					String currentCell = cells[i][j];
					if (currentCell == null) {
						currentCell = "";
					}

					// The word goes on the current line only if the line plus a space and the word
					// stays strictly under the usable width.
					if ((lineWidth + font
							.stringWidth(new StringBuffer().append(" ").append(
									currentCell).toString())) < width1) {
						currentLine = new StringBuffer().append(currentLine).append(
								" ").append(currentCell).toString();

						lineWidth = lineWidth
								+ font.stringWidth(new StringBuffer().append(
										" ").append(currentCell).toString());

						maxWidthNotSet = Math.max(lineWidth,
								maxWidthNotSet);

					} else {
						setExtent(Math.max(
								extent,
								(lineWidth + 6 + textLeftMargin + textRightMargin)));
						tmpCells[k++] = currentLine;
						currentLine = currentCell;

						lineWidth = font.stringWidth(currentCell);

						maxWidthNotSet = Math.max(lineWidth,
								maxWidthNotSet);

						// the cell alone is wider than the view: hyphenate it
						while (lineWidth > width1) {
							// Proportional split point. For example 212 pixels for 20 chars in 106
							// pixels gives pos 10.
							int pos = (width1 * currentCell.length() / lineWidth);

							tmpCells[k++] = new StringBuffer().append(
									currentCell.substring(0, pos)).append("-")
									.toString();

							currentCell = currentCell.substring(pos);
							currentLine = currentCell;

							lineWidth = font.stringWidth(currentCell);

							maxWidthNotSet = Math.max(lineWidth,
									maxWidthNotSet);

						}

					}

				}

				if (k < tmpCells.length) {
					tmpCells[k++] = currentLine;
				}
			}

			setExtent(maxWidthNotSet);

			lineHeight = font.getHeight() + lineGap;

			int nbLines = k;

			if (visibleCount != -1) {
				nbLines = visibleCount;
			}

			// Height follows the wrapped line count, or visibleCount when that is set.
			setHeight(nbLines * lineHeight);

			// the wrapped lines replace the original ones
			lines = new String[k];

			for (int m = 0; m < k; m++) {
				lines[m] = tmpCells[m];
			}

			// Wrapping changes the number of lines, so the first visible line goes back to the
			// start.
			firstLine = 0;

			laidOut = true;
		}
	}

	/**
	 * Draws the item
	 */
	public final void drawItem() {
		// Layout is called first because lines hold unwrapped text until layout has run.
		layoutLines();
		if ((cells == null) || (cells.length == 0)) {
			return;
		}

		LabeledItem line = new LabeledItem("");
		int textX = x;
		int lineY = y + getOffsetY();

		line.setText(lines[firstLine]);
		highlightText.setText(lines[firstLine]);
		line.setBorder(normalStyle);
		highlightText.setBorder(normalStyle);
		line.setBackgroundColor(backgroundColor);
		highlightText.setBackgroundColor(backgroundColor);
		line.setVerticalAlign(verticalAlign);
		highlightText.setVerticalAlign(verticalAlign);
		line.setLayoutMode(horizontalAlign);
		highlightText.setLayoutMode(horizontalAlign);
		line.setFont(font);
		highlightText.setFont(font);
		line.scrolling = false;
		highlightText.scrolling = false;
		if (hasIcon) {
			line.setIcon(icon, iconAlign);
		}

		if (selected) {
			line.setFocusedBackgroundColor(focusBackgroundColor);
			highlightText.setFocusedBackgroundColor(focusBackgroundColor);
			line.setFocusedTextColor(selectedColor);
			highlightText.setFocusedTextColor(selectedColor);
		} else {
			line.setBackgroundColor(backgroundColor);
			highlightText.setBackgroundColor(backgroundColor);
			line.setTextColor(textColor);
			highlightText.setTextColor(textColor);
		}
		line.setX(textX + getLeftMargin());
		highlightText.setX(textX + getLeftMargin());
		line.setY(lineY);
		highlightText.setY(lineY);
		line.setTextLeftMargin(textLeftMargin);
		highlightText.setTextLeftMargin(textLeftMargin);
		line.setTextRightMargin(textRightMargin);
		highlightText.setTextRightMargin(textRightMargin);
		line.setWidth(width - getLeftMargin() - getRightMargin());
		highlightText.setWidth(width - getLeftMargin() - getRightMargin());
		line.setSelected(selected);
		highlightText.setSelected(selected);
		line.onTimer(timer);
		highlightText.onTimer(timer);
		line.setGraphics(graphics);
		highlightText.setGraphics(graphics);
		// Only the first line is drawn through line, which is the one that carries the icon; the
		// following lines reuse highlightText at increasing y.
		line.refresh();

		lineY += font.getHeight() + lineGap;

		int max = lines.length;

		if (visibleCount != -1) {
			// Draws at most visibleCount lines starting at firstLine.
			max = Math.min(visibleCount + firstLine, lines.length);
		}

		for (int i = firstLine + 1; i < max; i++) {
			highlightText.setText(lines[i]);
			highlightText.setY(lineY);
			highlightText.refresh();
			lineY += font.getHeight() + lineGap;
		}

		// pad with blank lines up to the visible count
		if (visibleCount != -1) {
			for (int i = max; i < visibleCount + firstLine; i++) {
				highlightText.setText(" ");
				highlightText.setY(lineY);
				highlightText.refresh();
				lineY += font.getHeight() + lineGap;
			}

		}
	}

	/**
	 * Sets the width in pixels
	 * 
	 * @param w
	 *            The widht
	 */
	public final void setWidth(int w) {
		if (w != width) {
			laidOut = false;
			super.setWidth(w);
			layoutLines();
		}
	}

	/**
	 * Sets MarginX in pixels
	 * 
	 * @param w
	 *            The MarginX
	 */
	public final void setMarginLeft(int w) {
		if (w != getLeftMargin()) {
			laidOut = false;
			super.setMarginLeft(w);
			layoutLines();
		}
	}

	/**
	 * Sets MarginY in pixels
	 * 
	 * @param w
	 *            The MarginY
	 */
	public final void setMarginRight(int w) {
		if (w != getRightMargin()) {
			laidOut = false;
			super.setMarginRight(w);
			layoutLines();
		}
	}

	public final int getLineCount() {
		return lines.length;
	}

	public final void setText(String text) {
		super.setText(text);
		LineTokenizer lt = new LineTokenizer(text, '\n');

		lines = new String[lt.countTokens()];

		cells = new String[lines.length][];

		rawLines = new String[lines.length];

		int i = 0;
		while (lt.hasMoreElements()) {
			rawLines[i] = lt.nextToken();
			lines[i] = rawLines[i];

			LineTokenizer lt2 = new LineTokenizer(rawLines[i]);

			cells[i] = new String[lt2.countTokens()];

			int j = 0;
			while (lt2.hasMoreElements()) {
				cells[i][j] = lt2.nextToken();
				j++;
			}

			// Cells beyond the count are filled with "" so that layout never reads null cells.
			while (j < cells[i].length) {
				cells[i][j] = "";
				j++;
			}
			i++;
		}

		while (i < lines.length) {
			rawLines[i] = "";
			lines[i] = "";
			cells[i] = new String[0];
			i++;
		}
		laidOut = false;

		layoutLines();
	}

	/**
	 * @param keyCode
	 *            The key pressed
	 * @param param
	 *            Passed on to the parent handler
	 * @return true if some action has been performed
	 */
	public final boolean onKeyDown(int keyCode, int param) {
		if ((keyCode != KeyMap.getInstance().selectKey)
				&& (keyCode != KeyMap.getInstance().fireKey)
				&& (keyCode != KeyMap.getInstance().okKey)) {
			// Keys other than select, fire and OK go to the parent handler.
			return super.onKeyDown(keyCode, param);
		}
		if (listener != null) {
			listener.onSelected(this);
		}
		return true;
	}

}
