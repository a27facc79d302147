package CELSIUS;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A labelled item whose icon shows a radio-style checked or unchecked image. The two images are
 * static and shared by every cell.
 */
public final class Cell
extends LabeledItem
{
	public boolean checked;
	
	public static Image checkedImage = null;
	public static Image uncheckedImage = null;

	public Cell(String label, boolean checked)
	{
		super(label, 1, true, true);
		
		this.checked = checked;

		// The images are loaded only once for all cells. A missing resource falls back to a blank
		// 1x1 image, so construction never fails on IOException.
		if (Cell.checkedImage == null)
		{
			try
			{
				Cell.checkedImage = Image.createImage("/RadioChecked_10x10.png");
			}
			catch (IOException e)
			{
				Cell.checkedImage = Image.createImage(1, 1);
			}
		}
	
		if (Cell.uncheckedImage == null)
		{
			try
			{
				Cell.uncheckedImage = Image.createImage("/Radio_10x10.png");
			}
			catch (IOException e)
			{
				Cell.uncheckedImage = Image.createImage(1, 1);
			}
		}
		
		busy = true;
		this.setIconAlign(1);
		
		this.updateImage();
		
	} // Cell()
	
	/**
	 * Chooses the icon from checked and keeps the current iconAlign. It must run after every
	 * change to checked.
	 */
	public final void updateImage()
	{
		if (this.checked)
		{
			this.setIcon(Cell.checkedImage, this.iconAlign);
			return;
		}
		
		this.setIcon(Cell.uncheckedImage, this.iconAlign);
		
	} // void updateImage()
	
	public final void setChecked(boolean newValue)
	{
		this.checked = newValue;
		this.updateImage();
	
	} // void setChecked(boolean)
	
} // class Cell
