/*
 * Selectable field that paints one of two images behind its caption. A selected button shows
 * focusedImage and an unselected one shows unfocusedImage, while the focused flag only chooses
 * between a border frame stretched over the content area and the bare image. The constructor
 * raises the field's height to fit both images. A disabled button paints nothing and ignores
 * reset.
 */
package CELSIUS;

import javax.microedition.lcdui.Image;

public final class ImageButton extends SelectField {
    

    public Image			unfocusedImage;
    public   Image	               	focusedImage;
    public   boolean                        focused;
    public   boolean                    	enabled;
    
    /**
     * Height only grows: a 20 px field with images of 24 and 30 px ends at 30 px, and a null image
     * is skipped.
     */
    public ImageButton(String title, Image focused, Image unfocused) {
	super(title, SelectField.TYPE_IMAGE);
        unfocusedImage = null;
        focusedImage = null;
        enabled = true;
        this.focused = false;
        
        this.setFocusable(true);
        
	this.unfocusedImage = unfocused;
	this.focusedImage = focused;
	if (unfocusedImage != null)
	    {         
                setHeight(Math.max(getHeight(), unfocusedImage.getHeight()));
	    }
	
	if (focusedImage != null)
	    {
                setHeight(Math.max(getHeight(), focusedImage.getHeight()));
	    }
    }
    
    public final void setFocused(boolean focus) {
        focused = focus;
        // Marks the field for repainting so the new focus state gets drawn.
        dirty = true;
    }
    
    public final void paintContent() {
        if (!enabled)
            return;
        
        if (selected)
	{
            if (focusedImage != null)
            {
                if (focused)
                {
                    // The frame spans the content width between the margins and the full field
                    // height, so it follows the field's size rather than the image's.
                    Resources.drawBorderFrame(graphics, focusedImage, 0, 1
                                              , x + getLeftMargin()
                                              , y + getTopMargin()
                                              , width - getLeftMargin() - getRightMargin()
                                              , getHeight()
                                              , 0);
                }
                else
                {
                    
                    // Anchor 0 is read as TOP|LEFT, so the image sits at the content area's
                    // top-left corner at its own size.
                    graphics.drawImage(focusedImage, x + getLeftMargin(), y + getTopMargin(), 0x00);
                }
	    }
        }
        else
	{
            if (unfocusedImage != null)
            {
		if (focused)
                {
                    Resources.drawBorderFrame(graphics, unfocusedImage, 0, 1
                                              , x + getLeftMargin()
                                              , y + getTopMargin()
                                              , width - getLeftMargin() - getRightMargin()
                                              , getHeight()
                                              , 0);
		}
		else
                {
                    
                    graphics.drawImage(unfocusedImage, x + getLeftMargin(), y + getTopMargin(), 0x00);
		}
	    }
        }
        // The caption is drawn over the image
        super.paintContent();
    }
    public final void reset() {
        if (!enabled)
            return;
        

        super.reset();
        

    }
}
