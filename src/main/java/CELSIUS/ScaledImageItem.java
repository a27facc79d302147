package CELSIUS;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Specialized image item that may scale its image dynamically
 */
public final class ScaledImageItem extends Component 
{
	// The image being displayed by this item
	public Image sourceImage;
	
	// Widest the image is drawn at, unless fillWidth keeps the width the item was given
	public int maxWidth;
	public boolean fillWidth = false;
	
	// Scaled image copy
	private Image scaledImage;
	
	// True if we're preparing the image for tiled display
	private boolean tiled = false;
	
	// True if we want to keep the image aspect ratio when scaling it
	private boolean keepAspect = true;
	
	// True if we want to center the image
	private boolean centered = true;
	
	// To remember scaled image has already been prepared
	private boolean prepared = false;
	
	// Scale factor for the image (8:8 fixed-point arithmetic)
	private int scaleX = 256;
	private int scaleY = 256;
	
	public ScaledImageItem(Image image) {
		
		setLayoutStatic(true);
		focusable = false;
		
		setWidth(image.getWidth());
		setHeight(image.getHeight());
		
		sourceImage = image;
		maxWidth = image.getWidth();
	}
	public final void layoutImage() {
		// Compute any fill-related width expansion
		if (fillWidth)
			setWidth(width);
		else
			setWidth(Math.min(width, maxWidth + getLeftMargin() + getRightMargin()));
		
		// The first time the image is accessed, we need to prepare the image that will be drawn
		if (!prepared) {
			
			// Tiled mode stretches a copy of the image over the allocated width and height
			// (horizontally then vertically) and uses it as the drawn image.
			if (tiled) {
				
				// The horizontal and vertical factors are in 8.8 fixed
				// point, e.g. height 50 over source 100 gives 128 (0.5).
				int scaleY1 = ((getHeight() << 8) / sourceImage.getHeight());
				int scaleX1 = ((maxWidth << 8) / sourceImage.getWidth());
				
				if (keepAspect)
					scaleX1 = scaleY1 = Math.min(scaleX1, scaleY1);
				
				scaleY = scaleY1;
				scaleX = scaleX1;
				
				int sourceWidth = sourceImage.getWidth();
				int sourceHeight = sourceImage.getHeight();
				
				setWidth((scaleX1 * sourceWidth) >> 8);
				setHeight((scaleY1 * sourceHeight) >> 8);
				
				// First stretch the image horizontally over the maximum width
				Image tiledImage = Image.createImage(maxWidth, sourceHeight);
				Graphics tiledGraphics = tiledImage.getGraphics();
				
				// Compute per-column steps (8:8 fixed point)
				int initX = (sourceWidth << 8) / maxWidth;
				// Starting at half a step samples the centre of each source pixel.
				int stepX  = initX / 2;
				
				for (int x = 0 ; x < maxWidth ; x++) {
					
					tiledGraphics.setClip(x, 0, 1, sourceHeight);
					// Shifts the source so the wanted column falls on the one-pixel clip at x.
					tiledGraphics.drawImage(sourceImage, x - (stepX >> 8), 0, Graphics.LEFT | Graphics.TOP);
					stepX += initX;
				}
				
				// Then stretch that copy vertically over the height
				scaledImage = Image.createImage(maxWidth, getHeight());
				Graphics scaledGraphics = scaledImage.getGraphics();
				
				// Compute per-line steps (8:8 fixed point)
				int initY = (sourceHeight << 8) / getHeight();
				int stepY = initY / 2;
				
				for (int y = 0 ; y < getHeight() ; y++) {
					
					scaledGraphics.setClip(0, y, width, 1);
					scaledGraphics.drawImage(tiledImage, 0, y - (stepY >> 8), Graphics.LEFT | Graphics.TOP);
					stepY += initY;
				}
				
				// From here the height includes the margins.
				setHeight(scaledImage.getHeight() + getTopMargin() + getBottomMargin());
			}
			
			// Otherwise only the scale factors are computed and the image is drawn as is
			else {
				
				// Scales only shrink: factors start at 256 (1.0) and only move down when the space
				// is smaller than the image.
				if (((getHeight() << 8) / sourceImage.getHeight()) < scaleY)
					scaleY = ((getHeight() << 8) / sourceImage.getHeight());
				
				if (((maxWidth << 8) / sourceImage.getWidth()) < scaleX)
					scaleX = ((maxWidth << 8) / sourceImage.getWidth());
				if (keepAspect)
					scaleX = scaleY = Math.min(scaleX, scaleY);
				
				// Non-tiled mode draws the source unscaled; only the factors are stored.
				scaledImage = sourceImage;
			}
			
			// Prepared once: only setTiled and setKeepAspect have the scaled copy rebuilt.
			prepared = true;
		}
	}
	
	public final void paintContent() {
			
		layoutImage();
		
		// Centring uses the item size, so an image larger than the item gets a negative offset and
		// is cropped on both sides.
		graphics.drawImage(scaledImage, x + getLeftMargin() + (centered ? ((width - 
				scaledImage.getWidth()) / 2) : 0), y + getTopMargin() + (centered ? ((getHeight()
									- scaledImage.getHeight()) / 2) : 0), Graphics.LEFT | Graphics.TOP);
		
	}
	
	// Set whether we'll keep the aspect ratio of the image (true by default)
	public final void setKeepAspect(boolean keepAspect) {
		this.layoutDirty = true;
		this.prepared = false;
		this.keepAspect = keepAspect;
	}
	
	// Set whether we'll enable the "tiled" mode
	public final void setTiled(boolean tiled) {
		this.layoutDirty = true;
		this.prepared = false;
		this.tiled = tiled;
	}
	
	// Set whether we'll enable the centering of the image, whether it is scaled or not (true by default)
	public final void setCentered(boolean centered) {
		if (centered == this.centered) return;
		
		this.layoutDirty = true;
		this.centered = centered;
	}
}
