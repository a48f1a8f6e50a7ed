package view;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.PlotWindow;
import ij.gui.Roi;
import ij.macro.Interpreter;
import ij.measure.Calibration;

/**
 * Gestion du changement de slice et de zoom pour une ImagePlus.
 **/
public class MSVImagePlus extends ImagePlus {
	/**Nombre de zoom appliqué a l'image. */
	private int nbZoom;
	/** Largeur initiale de l'image (Sans zoom). */
	@SuppressWarnings("unused")
	private int xOrg;
	/** Hauteur initiale de l'image (Sans zoom). */
	@SuppressWarnings("unused")
	private int yOrg;
	/**Adresse de l'image. */
	private String url;
	/**Réference sur le canvas associé. */
	private MSVImageCanvas msvCanvas;
	
	/**Il s'agit d'une roi d'exclusion ou d'inclusion. */
	private boolean isExclusionRoi;
	/**ROI persistante associée à cet image en 2D qui ne peut être modifiée. */
	private Roi persistentRoi2D;
	/**ROI persistante propre à chaque slice
	 * associées à cet image en 3D qui ne peuvent être modifiées. */
	private Roi[] persistentRoi3D;
	/**ROI propre à chaque slice associée à cet image en 3D temporaires et modifiables pour le calcul du score réel. */
	private Roi[] roi3D;

	/**Constructeur. */
	@SuppressWarnings("unused")
	public MSVImagePlus() {
		super();
	}
	
	/**Finalizer.*/
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.flush();
	}
	
	/**Constructeur.*/
	public MSVImagePlus(String url, ImageStack imageStack){
		super(url, imageStack);
		this.xOrg = this.width;
		this.yOrg = this.height;
		this.url = url;
	}
	
	/**Constructeur.*/
	public MSVImagePlus(String url){
		super(url);
		this.xOrg = this.width;
		this.yOrg = this.height;
		this.url = url;
	}
	
	/**Constructeur pour une image 2D possédant une ROI persistante.*/
	@SuppressWarnings("unused")
	public MSVImagePlus(String url, Roi persistentRoi2D){
		super(url);
		this.xOrg = this.width;
		this.yOrg = this.height;
		this.url = url;
		this.persistentRoi2D = persistentRoi2D;
	}
	
	/**Constructeur pour une image 2D possédant une ROI persistante.*/
	@SuppressWarnings("unused")
	public MSVImagePlus(String url, ImageStack imageStack, Roi persistentRoi2D){
		super(url, imageStack);
		this.xOrg = this.width;
		this.yOrg = this.height;
		this.url = url;
		this.persistentRoi2D = persistentRoi2D;
	}
	
	/**Constructeur pour une image 3D possédant une ROI persistante par slice.*/
	@SuppressWarnings("unused")
	public MSVImagePlus(String url, Roi[] persistentRoi3D){
		super(url);
		this.xOrg = this.width;
		this.yOrg = this.height;
		this.url = url;
		this.persistentRoi3D = persistentRoi3D;
	}
	
	/**Constructeur pour une image 3D possédant une ROI persistante par slice.*/
	@SuppressWarnings("unused")
	public MSVImagePlus(String url, ImageStack imageStack, Roi[] persistentRoi3D){
		super(url, imageStack);
		this.xOrg = this.width;
		this.yOrg = this.height;
		this.url = url;
		this.persistentRoi3D = persistentRoi3D;
	}
	
	/**Set du canvas associé à l'image. */
	public void setMSVCanvas(MSVImageCanvas msvCanvas){
		this.msvCanvas = msvCanvas;
	}
	
	/**Retourne le canvas associé à l'image. */
	@SuppressWarnings("unused")
	public MSVImageCanvas getMSVCanvas(){
		return this.msvCanvas;
	}
	
	/**Retourne le nombre de zoom appliqué sur l'image. */
	public int getNbZoom() {
		return nbZoom;
	}

	/**Retourne l'url de l'image. */
	public String getUrl() {
		return url;
	}

	/**Défini le nombre de zoom appliqué sur l'image. */
	public void setNbZoom(int val) {
		this.nbZoom = val;
	}
	
	/**Calcule la position sans changer le slice courant. */
	@SuppressWarnings("unused")
	public void setPosition(int n) {
	   int[] dim = getDimensions();
	   int c = ((n-1)%dim[2])+1;
	   int z = (((n-1)/dim[2])%dim[3])+1;
       int t = (((n-1)/(dim[2]*dim[3]))%dim[4])+1;
	}
	
	/**Changement du slice courant. */
	public void setPosition(int channel, int slice, int frame) {
	  // Each index is clamped to 1..N.
	  if (channel<1) channel = 1;
	  if (channel>getNChannels()) channel = getNChannels();
	  if (slice<1) slice = 1;
      if (slice>getNSlices()) slice = getNSlices();
	  if (frame<1) frame = 1;
	  if (frame>getNFrames()) frame = getNFrames();
	  // A displayed hyperstack is positioned through its window; otherwise the stack index is
	  // computed directly.
	  if (this.isHyperStack() && win instanceof StackWindow && !Interpreter.isBatchMode()) ((StackWindow)win).setPosition(channel, slice, frame);
	  else {
	      // Channel varies fastest, then slice, then frame; e.g. 2 channels and 3 slices with
	      // frame 2, slice 2, channel 1 give (1)*6 + (1)*2 + 1 = 9.
	      setSlice((frame-1)*getNChannels()*getNSlices() + (slice-1)*getNChannels() + channel);
	      updatePosition(channel, slice, frame);
	  }
	}
	
	/**ROI persistante de l'image 2D. */
	public Roi getPersistentRoi2D() {
		return this.persistentRoi2D;
	}

	/**ROI persistante de l'image 2D. */
	public void setPersistentRoi2D(Roi persistentRoi2D) {
		this.persistentRoi2D = persistentRoi2D;
	}
	
	/**
	 * Text appended after the location string, so it starts with a comma. Plot windows and
	 * unhandled types give an empty string.
	 */
	public String getValueAsString(int x, int y) {
	    if (win!=null && win instanceof PlotWindow)
	    	return "";
	    Calibration cal = getCalibration();
	    int[] v = getPixel(x, y);
	    int type = getType();
	    switch (type) {
	        case ImagePlus.GRAY8: case ImagePlus.GRAY16: case ImagePlus.COLOR_256:
	            if (type==ImagePlus.COLOR_256) {
	                // For an indexed colour image v[3] is the palette index. If it is calibrated,
	                // its value replaces v[0].
	                if (cal.getCValue(v[3])==v[3]) // not calibrated
	                    return ", index="+v[3]+", value="+v[0]+","+v[1]+","+v[2];					
		            else
		                v[0] = v[3];
	            }
	            double cValue = cal.getCValue(v[0]);
	           	if (cValue==v[0]){
	           		return ", value="+v[0];
	           	}
	           	else {
	           		return ", value="+IJ.d2s(cValue)+" ("+v[0]+")";
	           	}
	        case ImagePlus.GRAY32:
	        	// A 32-bit pixel holds the float bits.
	        	return ", value="+Float.intBitsToFloat(v[0]);
	        case ImagePlus.COLOR_RGB:
	        	return ", value="+v[0]+","+v[1]+","+v[2];
	    }
 	    return "";
    }
	
	/**
	 * Slices are 1-based, so the array needs one entry per slice, in slice order. Returns null
	 * when no array is set; an entry may itself be null.
	 */
	public Roi getPersistentRoi3DCurrentSliceRoi() {
		if (this.persistentRoi3D != null){
			return this.persistentRoi3D[this.getCurrentSlice() - 1];
		}
		else{
			return null;
		}
	}

	/**ROI persistante propre à chaque image si c'est de la 3D multislices. */
	public void setPersistentRoi3D(Roi[] persistentRoi3D) {
		this.persistentRoi3D = persistentRoi3D;
	}
	
	/**
	 * Same indexing rule as the persistent per-slice ROIs.
	 */
	public Roi getRoi3DCurrentSliceRoi() {
		if (this.roi3D != null){
			return this.roi3D[this.getCurrentSlice() - 1];
		}
		else{
			return null;
		}
	}

	/**ROI temporaires propres à chaque image si c'est de la 3D multislices. */
	public void setRoi3D(Roi[] roi3D) {
		this.roi3D = roi3D;
	}

	public boolean isExclusionRoi() {
		return isExclusionRoi;
	}

	public void setExclusionRoi(boolean isExclusionRoi) {
		this.isExclusionRoi = isExclusionRoi;
	}
}
