/*
 * Multi-line label with an optional picture. Resources.splitText wraps the text into the lines
 * vector, at the screen width or, when an image is given, at the image item's maxWidth. drawItem
 * paints those lines one font height apart. When the ScaledImageItem has a source image,
 * paintContent shows it, resized to the content width between the margins on each paint; otherwise
 * it falls back to the inherited painting. The setHeight override keeps the label at least as tall
 * as the image, including the call the constructor makes.
 */
package CELSIUS;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLabel extends LabeledItem {

    public ScaledImageItem  	     		imageItem =null;
    /**
     * Wrapped rows as Strings; getText joins them back and drawItem paints them in order.
     */
    public Vector           	                lines = new Vector();
    
    public ImageLabel(String text, Image image, boolean _tiled) {
        
        
        super("");	
        int labelWidth = Resources.screenWidth;
        
        if (image != null)
	    {
                imageItem = new ScaledImageItem(image);
                imageItem.setCentered(true);
		imageItem.setTiled(_tiled);
		imageItem.setKeepAspect(false);
		
		// Make the label at least as high as the image
		setHeight(Math.max(getHeight(), imageItem.getHeight()));
		labelWidth = imageItem.maxWidth;
	    }
        
        java.lang.StringBuffer str = new java.lang.StringBuffer("");
        str.append("ImageLabel ---> width = ").append(labelWidth);
        
        //Format the text :
        lines = Resources.splitText(text, labelWidth, this.font);
        

	
    }
    
    public final String getText()
    {
	// Rows are joined with newlines: rows "ab" and "cd" give "ab\ncd", and no rows give an empty
	// string.
	String text = "";
	for ( int i = 0 ; i < lines.size() ; i++ )
	    {
		if (i != 0)
		    {
			text += "\n";
		    }
		text += (String)lines.elementAt(i);
	    }
	return text;
    }
    
    public final void setText(String t)
    {
	// A null text clears the current rows before rewrapping; the font is filled in first because
	// wrapping measures the text with it.
	if (t == null)
            {
                lines.removeAllElements();
            }
	
	if (this.font == null)
            this.setFont(Resources.font);
	
	// As in the constructor: without an image, text wraps at the screen width; with one, at the
	// image's width.
	int labelWidth = Resources.screenWidth;
	if (imageItem != null)
	    labelWidth = imageItem.maxWidth;
	
	java.lang.StringBuffer str = new java.lang.StringBuffer("");
        str.append("ImageLabel ---> width = ").append(labelWidth);
	
	lines = Resources.splitText(t, labelWidth, this.font);
	
    }
    
    public final void paintContent()
    {
        //Paint image
        if (imageItem != null && imageItem.sourceImage != null)
        {
            imageItem.setGraphics(graphics);
            
            // horizontalAlign 0 centers the image; any other value lays it out uncentered.
            if (horizontalAlign == 0)
            {
                imageItem.setCentered(true);
            }
            else
            {
                imageItem.setCentered(false);
            }
            
            
            imageItem.setX(x);
            imageItem.setY(y);
            // Width and margins are copied from the label on every paint, so the image follows
            // later layout changes.
            imageItem.maxWidth = width - getLeftMargin() - getRightMargin();
            imageItem.setWidth(width - getLeftMargin() - getRightMargin());
            imageItem.setMarginLeft(getLeftMargin());
            imageItem.setMarginRight(getRightMargin());
            imageItem.setMarginTop(getTopMargin());
            imageItem.setMarginBottom(getBottomMargin());
            
            
            
            imageItem.paintContent();
        }
        
        else
        {
            super.paintContent();
        }
        
    }
    
    public final void drawItem()
    {
        // Pending layout is recomputed first so textX, textY and the icon position are current.
        if (layoutDirty)
        {updateLayout();}
        
        if (selected)
            graphics.setColor(this.selectedColor);
        else
            graphics.setColor(this.textColor);
        
        
        graphics.setFont(font);
        
        int y = this.textY;
        
        for ( int i = 0 ; i < lines.size() ; i++ )
        {
            graphics.drawString((String)lines.elementAt(i), this.textX, y, this.textAnchor);
            // Rows step down by the font height: with textY 5 and a 12 px font, the rows are drawn
            // at 5, 17 and 29.
            y += this.font.getHeight();
        }
	
        if ( this.hasIcon )
        {
            // The icon is centered on iconX and iconY.
            graphics.drawImage(this.icon, this.iconX, this.iconY, Graphics.VCENTER | Graphics.HCENTER);
        }
    }
    
    public final void setHeight(int height)
    {
        
	StringBuffer str = new StringBuffer("");
        str.append("ImageLabel <").append(getText()).append("> -----> setHeight(").append(height).append(")");
        
	str = new StringBuffer("");
        str.append("current_height =").append(getHeight());
        
	// With an image, smaller requests are raised to the image height, so asking for 30 with a 40
	// px image sets 40; without an image the request passes through unchanged.
	if (imageItem != null)
	    {
		if (height > imageItem.getHeight())
		    {
			super.setHeight(height);
		    }
		else
		    {
			super.setHeight(imageItem.getHeight());
		    }
	    }
	else
	    {
                super.setHeight(height);
	    }
	
        str = new StringBuffer("");
        str.append("new height = ").append(getHeight());
        
    }
    
}
