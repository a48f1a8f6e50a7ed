package view;

import ij.ImageListener;
import ij.ImagePlus;
import ij.gui.ImageCanvas;
import ij.gui.Roi;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.RGBImageFilter;

import model.ZoomChangedEvent;
import model.ZoomChangedListener;

/**
 * Canvas that draws the image with its persistent ROI highlighted and keeps zoom in step with
 * sibling panels through the controller.
 */
public class MSVImageCanvas extends ImageCanvas implements ImageListener, ZoomChangedListener {
	private ImageJPanel panelParent;
	private MSVImagePlus msvImagePlus;

	/**Constructeur. */
	public MSVImageCanvas(MSVImagePlus imagePlus, ImageJPanel parent) {
 		super(imagePlus);
		panelParent = parent;
		//Référence typée sur l'image pour l'accès aux ROI
		msvImagePlus = imagePlus;
		// The back-reference is set before any listener is registered, so paint and the zoom
		// callbacks can reach this canvas from the image.
		imagePlus.setMSVCanvas(this);
		// The ImagePlus listener list is static, so this canvas is told about every image, not
		// just its own.
		ImagePlus.addImageListener(this);
		panelParent.getMSVPanelView().getController().addZoomChangedListeners(this);
	}
   
	public void zoomIn(int sx, int sy) {
        // A locked zoom ignores the request entirely: no zoom, no count change, no notification.
        if (!panelParent.getMSVPanelView().isZoomLocked()){
         this.imp.getWindow().getCanvas().zoomIn(sx, sy);
         super.zoomIn(sx, sy);
         panelParent.repaintHeadPanel();
		 panelParent.repaintFootPanel();
		 panelParent.repaintTargetPanes();
		 this.repaint();
		 ((MSVImagePlus)this.imp).setNbZoom(((MSVImagePlus)this.imp).getNbZoom() + 1);
		 // Only a synchronised view pushes the level to the other panels; the rebuild notice below
		 // is always sent.
		 if (panelParent.getMSVPanelView().isZoomSynchro()){
		   panelParent.getMSVPanelView().getController().notifyZoomChanged(((MSVImagePlus)this.imp).getNbZoom());
		 }
         panelParent.getMSVPanelView().getController().notifyPanelRebuilt();
        }
    }

	public void zoomOut(int sx, int sy) {
        if (!panelParent.getMSVPanelView().isZoomLocked()){
         this.imp.getWindow().getCanvas().zoomOut(sx, sy);
         super.zoomOut(sx, sy);
         panelParent.repaintHeadPanel();
		 panelParent.repaintFootPanel();
		 panelParent.repaintTargetPanes();
		 this.repaint();
		 ((MSVImagePlus)this.imp).setNbZoom(((MSVImagePlus)this.imp).getNbZoom() - 1);
		 if (panelParent.getMSVPanelView().isZoomSynchro()){
		  panelParent.getMSVPanelView().getController().notifyZoomChanged(((MSVImagePlus)this.imp).getNbZoom());
		 }
         panelParent.getMSVPanelView().getController().notifyPanelRebuilt();
        }
	}
	/**
	 * Always grants the requested size, so the canvas can grow freely when zooming in.
	 */
	protected Dimension canEnlarge(int newWidth, int newHeight) {
	  return new Dimension(newWidth, newHeight);
	}
	/**Gestion du deplacement de la souris. */
	public void mouseDragged(MouseEvent e) {
		super.mouseDragged(e);
		repaint();
	}
	
	/**Rafraichissement du panneau lors du click de la souris. */
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		panelParent.getMSVPanelView().getController().notifyActiveImageChanged(panelParent.getCoord());
		repaint();
	}
	
	/**Gestion du deplacement de la souris. */
	public void mouseMoved(MouseEvent e) {
		super.mouseMoved(e);
	    //conversion des coordonnees ecran en coordonnees image
	    int sx = e.getX();
	    int sy = e.getY();
	    int ox = offScreenX(sx);
	    int oy = offScreenY(sy);
	    // Only the upper bound is checked before reading the pixel under the cursor.
	    if (ox < imageWidth && oy < imageHeight) {
	      // le model-view prend en compte la valeur du pixel a la position courante
	      panelParent.getMSVPanelView().setCoordinatesText(imp.getLocationAsString(ox,oy) + " " + msvImagePlus.getValueAsString(ox,oy));
	    }
	}

	/**ImageListener. */
	public void imageClosed(ImagePlus imp) {}

	/**ImageListener. */
	public void imageOpened(ImagePlus imp) {
		repaint();
	}

	/**ImageListener. */
	public void imageUpdated(ImagePlus imp) {
		repaint();
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
	  return super.clone();
	}

	/**Redimensionnement du cavas lors du changement de zoom. */
	public void zoomChanged(ZoomChangedEvent event) {
		// Applies the difference one step at a time, e.g. old 2 and new 5 give three zoom-in
		// steps. The count moves with each step, so it ends equal to the event value.
		// notifyZoomChanged is not called here, which keeps the event from echoing back.
		// The canvas of a removed image stays registered; its flushed image has no window left.
		if (this.imp.getWindow() == null)
			return;
		int newZoom  = event.getNbZoom();
		int oldZoom = ((MSVImagePlus)this.imp).getNbZoom();
		//zoom avant
		if ((oldZoom - newZoom) < 0){
		  for (int i=0; i<Math.abs(oldZoom - newZoom); i++){
          this.imp.getWindow().getCanvas().zoomIn(0, 0);
          super.zoomIn(0, 0);
	      panelParent.repaintHeadPanel();
	      panelParent.repaintFootPanel();
  		  panelParent.repaintTargetPanes();
  		  this.repaint();
		  ((MSVImagePlus)this.imp).setNbZoom(((MSVImagePlus)this.imp).getNbZoom() + 1);
	    }
		} else if ((oldZoom - newZoom) > 0){ //zoom arriere
		   for (int i=0; i<(oldZoom - newZoom); i++){
			  this.imp.getWindow().getCanvas().zoomOut(0, 0);
	          super.zoomOut(0, 0);
              panelParent.repaintHeadPanel();
 	          panelParent.repaintFootPanel();
  		      panelParent.repaintTargetPanes();
  		      this.repaint();
		      ((MSVImagePlus)this.imp).setNbZoom(((MSVImagePlus)this.imp).getNbZoom() - 1);
		    }
		} 
		
		// Sent even when the levels already match.
		panelParent.getMSVPanelView().getController().notifyPanelRebuilt();
	}

	/**Affichage de l'image en fond des panneaux temoins. */
	public void paint(Graphics g) {
		super.paint(g);
		Image img = imp.getImage();
		if (img!=null) {
		  // The ROI-aware filtered copy is drawn over the frame painted by super.paint. Only the
		  // srcRect part of the image is drawn, scaled by the magnification.
		  ImageFilter filter = new ImageRoiFilter();
	  	  FilteredImageSource filteredSrc = new FilteredImageSource(img.getSource(), filter);
	  	  Image filteredImage = Toolkit.getDefaultToolkit().createImage(filteredSrc);
		  g.drawImage(filteredImage, 0, 0,
				    (int) (srcRect.width * magnification),
				    (int) (srcRect.height * magnification),
					srcRect.x, srcRect.y,
					srcRect.x + srcRect.width,
					srcRect.y + srcRect.height,
					null);
		  // Outlines are drawn after the image so they stay on top.
		  this.drawRoiAsOverlay(g);
	    }
	}
	
	/**
	 * The 2D ROI and the current-slice 3D ROI are both drawn: red when excluding, green when
	 * including. The temporary slice ROI is drawn in cyan.
	 */
	private void drawRoiAsOverlay(Graphics g){		
	  //ROI persistante de l'image 2D.
	  if (this.msvImagePlus.getPersistentRoi2D() != null){
	    if (this.msvImagePlus.isExclusionRoi()){
	      this.drawRoi(this.msvImagePlus.getPersistentRoi2D(), Color.RED, g);
	    }
	    else{
	      this.drawRoi(this.msvImagePlus.getPersistentRoi2D(), Color.GREEN, g);
	    }
	  }
	  
	  //ROI persistante de la slice courante pour une image 3D multislices.
	  if (this.msvImagePlus.getPersistentRoi3DCurrentSliceRoi() != null){
	    if (this.msvImagePlus.isExclusionRoi()){
	      this.drawRoi(this.msvImagePlus.getPersistentRoi3DCurrentSliceRoi(), Color.RED, g);
	    }
	    else{
	      this.drawRoi(this.msvImagePlus.getPersistentRoi3DCurrentSliceRoi(), Color.GREEN, g);
	    }
	  }
	  
	  //ROI temporaire de la slice courante.
	  if (this.msvImagePlus.getRoi3DCurrentSliceRoi() != null){
	  	this.drawRoi(this.msvImagePlus.getRoi3DCurrentSliceRoi(), Color.CYAN, g);
	  }
	}
	
	private void drawRoi(Roi roi, Color color, Graphics g){
	  //Les ROI composites (Roi.COMPOSITE) sont dessinees par la ROI elle-meme
	  if (roi.getType() != Roi.COMPOSITE){
	    Color previousColor = g.getColor();
	    g.setColor(color);
		Polygon p = roi.getPolygon();
		int x1 = 0;
		int y1 = 0;
		int x2 = 0;
		int y2 = 0;
		for(int j=0; j<p.npoints; j++) {
		  x2 = screenX(p.xpoints[j]);
		  y2 = screenY(p.ypoints[j]);
		  if (j>0) {g.drawLine(x1, y1, x2, y2);}
		  x1 = x2;
		  y1 = y2;
		}
		// Area ROIs are closed by joining the last vertex back to the first. The count check skips
		// an empty polygon.
		if (roi.isArea() && p.npoints>0)  {
		  int x0 = screenX(p.xpoints[0]);
		  int y0 = screenY(p.ypoints[0]);
		  g.drawLine(x1, y1, x0, y0);
		}
		g.setColor(previousColor);
	  }
	  else{
	    // Roi.setColor is global, so the previous colour is restored to leave other ROIs
	    // unaffected.
	    Color previousColor = Roi.getColor();
	    Roi.setColor(color);
	    roi.setImage(this.imp);
	    roi.draw(g);
	    Roi.setColor(previousColor);	
	  }
	}
	
	/**Classe de filtrage rouge d'une image. */
	class GetRedFilter extends RGBImageFilter {

	  public GetRedFilter() {
	    //IndexColorModel is transformed into DirectColorModel
		canFilterIndexColorModel = true;
	  }
	
	  public int filterRGB(int x, int y, int rgb) {
	    //keep only alpha and red components
	    return rgb & 0xFFFF0000;
	  }
	}

	/**Classe de filtrage de transparence d'une image. */
	class AlphaFilter extends RGBImageFilter{
      public void setLevel(int lev) { level = lev; }
  
      public int filterRGB(int x, int y, int rgb) {
        // Moves level into the alpha byte; e.g. 128 gives 0x80000000.
        int a = level * 0x01000000;
        return (rgb & 0xFFFFFF) | a; 
      }
      public AlphaFilter() {
        canFilterIndexColorModel = true;
      }
      private int level; //0 to 255
    }
	
	/**
	 * Lightens the pixels outside an inclusion ROI or inside an exclusion ROI. The 2D ROI takes
	 * precedence over the slice ROI.
	 */
	class ImageRoiFilter extends RGBImageFilter {
		/**Taux d'elaircissement des pixels exterieurs a la region d'interêt. */
		private int INCR = 60;
		
		public ImageRoiFilter(){
          // Must stay false: with an index colour model only the colour table would be filtered,
          // without real x and y for contains().
          canFilterIndexColorModel = false;
		}

		@Override
		public int filterRGB(int x, int y, int rgb){
		  //region contour
		  if (MSVImageCanvas.this.msvImagePlus.getPersistentRoi2D() != null){
		    if (MSVImageCanvas.this.msvImagePlus.isExclusionRoi()){
		      if (MSVImageCanvas.this.msvImagePlus.getPersistentRoi2D().contains(x, y)){
		        return IncrementColor(rgb);
	          }
		      else{
		        return rgb;
		      }
		    }
		    else{
		      if (MSVImageCanvas.this.msvImagePlus.getPersistentRoi2D().contains(x, y)){
		        return rgb;
		      }
		      else {
		        return IncrementColor(rgb);
		      }
		    }
		  }
		  else if (MSVImageCanvas.this.msvImagePlus.getPersistentRoi3DCurrentSliceRoi() != null){
		    if (MSVImageCanvas.this.msvImagePlus.isExclusionRoi()){
			      if (MSVImageCanvas.this.msvImagePlus.getPersistentRoi3DCurrentSliceRoi().contains(x, y)){
			        return IncrementColor(rgb);
		          }
			      else{
			        return rgb;
			      }
			    }
			    else{
			      if (MSVImageCanvas.this.msvImagePlus.getPersistentRoi3DCurrentSliceRoi().contains(x, y)){
			        return rgb;
			      }
			      else {
			        return IncrementColor(rgb);
			      }
			    }
		  }
		  else{
		    return rgb;
		  }
	    }
		
		/**
		 * Adds INCR to each channel, capped at 255; e.g. (200,100,50) gives (255,160,110). The
		 * result is always fully opaque.
		 */
		private int IncrementColor(int rgb){
		  int red = new Color(rgb).getRed() + INCR;
		  int green = new Color(rgb).getGreen() + INCR;
		  int blue = new Color(rgb).getBlue() + INCR;
		  if (red > 255){
		  	red = 255;
		  }
		  if (green > 255){
		  	green = 255;
		  }
		  if (blue > 255){
		  	blue = 255;
		  }
		  return new Color(red, green, blue).getRGB();
		}
	  
	}
}
