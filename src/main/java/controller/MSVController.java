package controller;

import ij.ImageStack;
import ij.gui.Roi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.border.LineBorder;

import model.ImageStackActiveChangedListener;
import model.ImageStackCoordinate;
import model.ImageStackLineBorderChangedListener;
import model.MSVModel;
import model.SliceChangedListener;
import model.ZoomChangedListener;

import msv.PanelRebuiltListener;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import tools.InfiniteProgressPanel;
import tools.StackFolderOpener;

import view.MSVImagePlus;
import view.MSVPanelView;

/**
* Cette classe représente le controleur de la partie visualisation de l'architecture MVC.
* Ainsi, toutes les actions quelle soit provenant de la Vue, de l'utilisateur ou du modèle
* doivent venir par ce controleur.
*/
public class MSVController {
        
        /**
        * Panel MSV.
        */
        public MSVPanelView panelView = null;
        
        /**
        * Model.
        */
        private MSVModel model = null;
        
        /**
        * Constructeur, créé une instance du controleur et donne les différentes instances pour communiquer.
        * @param model instance du modèle
        * @param scrollableImageGrid gestion du scrollbar dans le panel avec les vignettes
        */
        public MSVController(MSVModel model, boolean scrollableImageGrid) {
                // The model is stored first because the view is built from its image map and the
                // listener registration below uses it.
                this.model = model;
                // The panel must exist before addListenersToModel runs, since that call registers
                // this panel with the model; swapping the two lines would register null.
                this.panelView = new MSVPanelView(this, model.getListImagePlus(), scrollableImageGrid);
                addListenersToModel();
        }
        
        /**
        * Ajoute un Listener qui a était retourné par le modèle pour que l'on puisse y accéder à partir d'ici.
        * Cette méthode est à utiliser lors de l'ajout d'un montage qui nécessite la synchronisation des scroll.
        * @param listener instance du Listener
        */
        public void addStackChangedListenersToModel(SliceChangedListener listener){
                // This only forwards to the model; the controller keeps no reference to the
                // listener.
                this.model.addStackChangedListener(listener);
        }
        
        /**
        * Ajoute un Listener qui a était retourné par le modèle pour que l'on puisse y accéder à partir d'ici.
        * Cette méthode est à utiliser lors de l'ajout d'un montage qui nécessite le zoom synchronisé.
        * @param listener instance du Listener
        */
        public void addZoomChangedListeners(ZoomChangedListener listener){
                this.model.addZoomChangedListener(listener);
        }
        
        /**
        * Ajoute un Listener qui a était retourné par le modèle pour que l'on puisse y accéder à partir d'ici.
        * Cette méthode est à utiliser lors de l'ajout d'un montage qui nécessite le changement d'image active.
        * @param listener instance du Listener
        */
        public void addActiveImageChangedListenersToModel(ImageStackActiveChangedListener listener) {
                this.model.addImageActiveChangedListener(listener);
        }
        
        /**
        * Ajoute un Listener qui a était retourné par le modèle pour que l'on puisse y accéder à partir d'ici.
        * Cette méthode est à utiliser lors de l'ajout d'un montage qui nécessite le changement de bordures.
        * @param listener instance du Listener
        */
        public void addImageStackLineBorderChangedListenersToModel(ImageStackLineBorderChangedListener listener) {
                this.model.addImageStackLineBorderChangedListener(listener);
        }
        
        /**
        * Ajoute les différents Listeners au modèle.
        */
        public void addListenersToModel() {
                // The same panel is registered for both additions and deletions, so it follows
                // every change to the model's image map made through these two events.
                this.model.addImagePlusAddedListener(panelView);
                this.model.addImagePlusDeletedListener(panelView);
        }
        
        /**
        * Ajoute un Listener au modèle pour être prévenu de la reconstruction du panel.
        * @param panelView instance du Listener à prévenir
        */
        public void addPanelRebuiltListener(PanelRebuiltListener panelView){
                this.model.addPanelRebuiltListener(panelView);
        }
        
        /**
        * Retourne le modèle pour accéder à ses méthodes publiques (Attention aux points de synchronisations).
        * @return instance du modèle MSVModel
        */
        public MSVModel getModel() {
                return this.model;
        }
        
        /**
        * Retourne le panel MSV.
        * @return instance du MSVPanel
        */
        public MSVPanelView getPanel() {
                return this.panelView;
        }
        
        /**
        * Donne l'instance du JFrame pour afficher le "glass panel".
        * @param frame interface d'affichage
        */
        public void setFrameForInfinitePanel(JFrame frame){
                // The frame set here decides whether the notifyImagePlusAdded methods show a
                // loading glass pane; while it is null, images load without one.
                this.getPanel().setFrame(frame);
        }
        
        /**
        * Notification de l'ajout d'une image.
        * L'image est créée à partir d'un fichier, ou d'un dossier pour une pile d'images.
        * @param path chemin UNIQUE de l'image
        * @param coord coordonnées de l'image
        * @see #notifyImagePlusAdded(String, ImageStackCoordinate, Roi, boolean)
        * @see #notifyImagePlusAdded(MSVImagePlus, ImageStackCoordinate)
        */
        public void notifyImagePlusAdded(String path, ImageStackCoordinate coord){
        
                MSVPanelView panel = this.getPanel();
                InfiniteProgressPanel glassPane = null;
                // The glass pane is only created when a frame was given through
                // setFrameForInfinitePanel; otherwise glassPane stays null and loading runs
                // without visual feedback.
                if(panel.getFrame() != null){
                        //create glasspanel for loading
                        glassPane = new InfiniteProgressPanel(50,50);
                        panel.getFrame().setGlassPane(glassPane);
                        // Revalidating after installing the glass pane lets the layout take it
                        // into account before the load starts.
                        panel.validate();
                        glassPane.start();
                        System.out.println("glasspanel used in msv");
                }
                MSVImagePlus img;
                ImageStack imgStack;
                File fileTmp = new File(path);
                // A directory is opened as one stack made of the images it contains; any other
                // path is opened as a single image file.
                if(fileTmp.isDirectory()) {
                        //load stack
                        StackFolderOpener stackFolderOpener = new StackFolderOpener();
                        imgStack = stackFolderOpener.open(path, true);
                        img = new MSVImagePlus(path, imgStack);
                        // The zoom check box may not exist yet, so it is tested for null before
                        // its state is read; the new image takes the shared zoom level only when
                        // synchronised zoom is on.
                        if (getPanel().getZoomCheckBox() != null){
                                if (getPanel().isZoomSynchro()) {
                                        img.setNbZoom(this.model.getNbZoomSynchro());
                                }
                        }
                        // The zoom level is set before the image is handed to the model, so
                        // whatever reacts to the addition already sees the synchronised value.
                        this.model.addImagePlus(img, coord);
                        imgStack = null;
                        img = null;
                } else {
                        //load image
                        img = new MSVImagePlus(path);
                        if (getPanel().getZoomCheckBox() != null){
                                if (getPanel().isZoomSynchro()) {
                                        img.setNbZoom(this.model.getNbZoomSynchro());
                                }
                        }
                        this.model.addImagePlus(img, coord);
                        img = null;
                }
                
                //stop panel and remove
                if(panel.getFrame() != null)
                        glassPane.stop();
        }
        
        /**
        * Notification de l'ajout d'une image.
        * L'image est créée à partir d'un fichier, ou d'un dossier pour une pile d'images.
        * Cette méthode spécifique va de plus mettre en place une région d'intéret dans l'image.
        * @param path chemin UNIQUE de l'image
        * @param coord coordonnées de l'image
        * @param roi2D instace d'une ROI à appliquer à l'image
        * @param isExclusionRoi true la ROI appliquée est un masque
        * @see #notifyImagePlusAdded(String, ImageStackCoordinate)
        * @see #notifyImagePlusAdded(MSVImagePlus, ImageStackCoordinate)
        */
        public void notifyImagePlusAdded(String path, ImageStackCoordinate coord, Roi roi2D, boolean isExclusionRoi){
                
                MSVPanelView panel = this.getPanel();
                InfiniteProgressPanel glassPane = null;
                if(panel.getFrame() != null){
                        //create glasspanel for loading
                        glassPane = new InfiniteProgressPanel(50,50);
                        panel.getFrame().setGlassPane(glassPane);
                        panel.validate();
                        glassPane.start();
                }
                MSVImagePlus img;
                ImageStack imgStack;
                File fileTmp = new File(path);
                if(fileTmp.isDirectory()) {
                        //load stack
                        StackFolderOpener stackFolderOpener = new StackFolderOpener();
                        imgStack = stackFolderOpener.open(path, true);
                        img = new MSVImagePlus(path, imgStack, roi2D);
                        // The exclusion flag is set right after construction, before the zoom and
                        // before the model receives the image; true makes the ROI act as a mask.
                        img.setExclusionRoi(isExclusionRoi);
                        if (getPanel().getZoomCheckBox() != null){
                                if (getPanel().isZoomSynchro()) {
                                        img.setNbZoom(this.model.getNbZoomSynchro());
                                }
                        }
                        this.model.addImagePlus(img, coord);
                } else {
                        //load image
                        img = new MSVImagePlus(path, roi2D);
                        img.setExclusionRoi(isExclusionRoi);
                        if (getPanel().getZoomCheckBox() != null){
                                if (getPanel().isZoomSynchro()) {
                                        img.setNbZoom(this.model.getNbZoomSynchro());
                                }
                        }
                        this.model.addImagePlus(img, coord);
                }
                
                //stop panel and remove
                if(panel.getFrame() != null)
                        glassPane.stop();
        }
        
        /**
        * Notification de l'ajout d'une image.
        * L'image est créée à partir d'un fichier, ou d'un dossier pour une pile d'images.
        * Cette méthode spécifique va de plus mettre en place des régions d'intéret (une par slice) dans l'image.
        * @param path chemin UNIQUE de l'image
        * @param coord coordonnées de l'image
        * @param roi3D instace d'un tableau de ROI à appliquer à l'image (une par slice)
        * @param isExclusionRoi true la ROI appliquée est un masque
        * @see #notifyImagePlusAdded(String, ImageStackCoordinate)
        * @see #notifyImagePlusAdded(MSVImagePlus, ImageStackCoordinate)
        */
        public void notifyImagePlusAdded(String path, ImageStackCoordinate coord, Roi[] roi3D, boolean isExclusionRoi){
        
                MSVPanelView panel = this.getPanel();
                InfiniteProgressPanel glassPane = null;
                if(panel.getFrame() != null){
                        //create glasspanel for loading
                        glassPane = new InfiniteProgressPanel(50,50);
                        panel.getFrame().setGlassPane(glassPane);
                        panel.validate();
                        glassPane.start();
                }
                MSVImagePlus img;
                ImageStack imgStack;
                File fileTmp = new File(path);
                if(fileTmp.isDirectory()) {
                        //load stack
                        StackFolderOpener stackFolderOpener = new StackFolderOpener();
                        imgStack = stackFolderOpener.open(path, true);
                        // The array holds one ROI per slice, so its length is expected to match
                        // the number of slices in the stack read from the folder.
                        img = new MSVImagePlus(path, imgStack, roi3D);
                        img.setExclusionRoi(isExclusionRoi);
                        if (getPanel().getZoomCheckBox() != null){
                                if (getPanel().isZoomSynchro()) {
                                        img.setNbZoom(this.model.getNbZoomSynchro());
                                }
                        }
                        this.model.addImagePlus(img, coord);
                } else {
                        //load image
                        img = new MSVImagePlus(path, roi3D);
                        img.setExclusionRoi(isExclusionRoi);
                        if (getPanel().getZoomCheckBox() != null){
                                if (getPanel().isZoomSynchro()) {
                                        img.setNbZoom(this.model.getNbZoomSynchro());
                                }
                        }
                        this.model.addImagePlus(img, coord);
                }
                
                //stop panel and remove
                if(panel.getFrame() != null)
                        glassPane.stop();
        }
        
        /**
        * Notification de l'ajout d'une image. Cette fois ci, l'image est passée directement à partir d'une instance MSVImagePlus.
        * @param msvImagePlus instance un MSVImagePlus
        * @param coord coordonnées de l'image
        * @see #notifyImagePlusAdded(String, ImageStackCoordinate)
        * @see #notifyImagePlusAdded(String, ImageStackCoordinate, Roi, boolean)
        */
        public void notifyImagePlusAdded(MSVImagePlus msvImagePlus, ImageStackCoordinate coord){
                //add image to model
                this.model.addImagePlus(msvImagePlus, coord);
        }
        
        /**
        * Notification de la suppression d'une image.
        * @param coord coordonnées de l'image à supprimer
        */
        public void notifyImagePlusDeleted(ImageStackCoordinate coord){
                //delete image from model
                this.model.delImagePlus(coord);
        }
        
        /**
        * Notification d'un changement de zoom.
        * @param nbZoom nouveau zoom
        */
        public void notifyZoomChanged(int nbZoom) {
                this.model.changeZoom(nbZoom);
        }
        
        /**
        * Notification d'un scroll des images.
        * @param slice nouveau slice
        */
        public void notifyScrollMoved(int slice) {
                this.model.changeSlice(slice);
        }
        
        /**
        * Notification d'une reconstruction du panel.
        */
        public void notifyPanelRebuilt() {
                this.model.panelRebuilt();
        }
        
        /**
        * Notification d'un zoom avant sur une seule image.
        * @param coord coordonnées de l'image
        * @param value nombre de pas de zoom
        */
        public void notifyZoomIn(ImageStackCoordinate coord, int value) {
                // Only the canvas of the image at coord is zoomed, one step per pass, anchored at
                // (0, 0); the model's shared zoom is untouched. A value of zero or less does
                // nothing, and coord must be a key in the model's map.
                for (int i = 0 ; i < value; i++) {
                        this.model.getListImagePlus().get(coord).getMSVCanvas().zoomIn(0, 0);
                }
        }
        
        /**
        * Notification d'un zoom arrière sur une seule image.
        * @param coord coordonnées de l'image
        * @param value nombre de pas de zoom
        */
        public void notifyZoomOut(ImageStackCoordinate coord, int value) {
                // Mirror of notifyZoomIn: value steps out on that image alone, and zero or a
                // negative value does nothing.
                for (int i = 0 ; i < value; i++) {
                        this.model.getListImagePlus().get(coord).getMSVCanvas().zoomOut(0, 0);
                }
        }
        
        /**
        * Notification d'un changement d'image active.
        * @param coord coordonnées de l'image
        */
        public void notifyActiveImageChanged(ImageStackCoordinate coord) {
                this.model.changeActiveImage(coord);
        }
        
        /**
        * Ouverture d'un workspace à partir d'un fichier.
        * @param path chemin du fichier workspace
        * @see #saveWorkspace(String) 
        */
        public void loadWorkspace(String path) {
        
                SAXBuilder sxb = new SAXBuilder();
                //no external entities or DTDs in workspace files
                sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
                sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // Turning off the external DTD as well means a DOCTYPE in the file does not cause
                // any outside file to be read.
                sxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                // Any failure inside, such as an unreadable file, a missing element or a bad
                // number, is caught below and only printed; steps already done, like images
                // already added, are not undone.
                try {
                        //build workspace
                        Document document = sxb.build(new File(path));
                        
                        //get root
                        Element racine = document.getRootElement();
                        
                        //get all images
                        List listImages = racine.getChild("listImages").getChildren("images");
                        Iterator i = listImages.iterator();
                        
                        //add each image to the model
                        while(i.hasNext()) {
                                Element courant = (Element) i.next();
                                // Coordinates go through Double.parseDouble because saveWorkspace
                                // writes Point.getX() and getY(), which return double. An x of 2
                                // is saved as "2.0", which Integer.parseInt would reject. Each
                                // entry uses the path-based add, so a directory path reloads as a
                                // stack.
                                this.notifyImagePlusAdded(courant.getText(), new ImageStackCoordinate((int)Double.parseDouble(courant.getAttributeValue("coordX")), (int)Double.parseDouble(courant.getAttributeValue("coordY")))); 
                                
                        }
                        
                        //get last image active
                        Element courant = racine.getChild("options").getChild("imageActive");
                        // The active image is restored only after all images are added, so the
                        // coordinate can point at one of them.
                        this.notifyActiveImageChanged(new ImageStackCoordinate((int)Double.parseDouble(courant.getAttributeValue("coordX")), (int)Double.parseDouble(courant.getAttributeValue("coordY"))));

                        //get zoom synchro
                        courant = racine.getChild("options").getChild("zoomSynchro");
                        // parseBoolean gives false for anything but "true" in any letter case,
                        // including a missing attribute, and the saved zoom is then skipped.
                        if (Boolean.parseBoolean(courant.getAttributeValue("bool"))) {
                                // nbZoom is only read when synchronised zoom was on, so in other
                                // cases its value does not matter.
                                this.notifyZoomChanged(Integer.parseInt(courant.getAttributeValue("nbZoom")));
                        }
                        
                        //get scrollbar position
                        courant = racine.getChild("options").getChild("nbSlice");
                        // The slice position is restored last, once the images it applies to
                        // exist.
                        this.notifyScrollMoved(Integer.parseInt(courant.getAttributeValue("nb")));
                        
                } catch (Exception e) {System.err.println("Error : " + e.getMessage());} 
        }
        
        /**
        * Sauvegarde du worskpace. Le workspace est au format xml, contenant la liste des images et divers options.
        * @param path chemin de sauvegarde
        * @see #loadWorkspace(String) 
        */
        public void saveWorkspace(String path) {
                //create root
                Element racine = new Element("workspaceMSV");
                
                //create workspace
                Document document = new Document(racine);
                
                //create images listing
                Element listImages = new Element("listImages");
                racine.addContent(listImages);
                // TreeMap order comes from ImageStackCoordinate.compareTo, so images are written
                // sorted by x, then by y.
                TreeMap<ImageStackCoordinate, MSVImagePlus> listImagePlus = this.model.getListImagePlus();
                Iterator i = listImagePlus.entrySet().iterator();
                
                while (i.hasNext()) {
                        //creating element
                        Map.Entry<ImageStackCoordinate, MSVImagePlus> map = (Map.Entry<ImageStackCoordinate, MSVImagePlus>)i.next();
                        Element images = new Element("images");
                        
                        //attributes
                        String x = ""+map.getKey().getX();
                        Attribute attX = new Attribute("coordX", x);
                        images.setAttribute(attX);
                        
                        String y = ""+map.getKey().getY();
                        Attribute attY = new Attribute("coordY", y);
                        images.setAttribute(attY);
                        
                        String nbZoom = ""+map.getValue().getNbZoom();
                        Attribute attNbZoom = new Attribute("nbZoom", nbZoom);
                        images.setAttribute(attNbZoom);
                                        
                        //values
                        images.setText(map.getValue().getUrl());
                        
                        //addcontent
                        listImages.addContent(images);
                }
                
                //options
                Element options = new Element("options");
                racine.addContent(options);
                         
                //find image active 
                Element imageActive = new Element("imageActive");
                // The model must have an active image when saving, since getX() and getY() are
                // called on it directly.
                String x = ""+this.model.getActiveImage().getX();
                Attribute attX = new Attribute("coordX", x);
                imageActive.setAttribute(attX);
                        
                String y = ""+this.model.getActiveImage().getY();
                Attribute attY = new Attribute("coordY", y);
                imageActive.setAttribute(attY);
                
                options.addContent(imageActive);
                
                //find zoom synchro
                Element zoomSynchro = new Element("zoomSynchro");
                // The zoom check box must exist here; unlike the add methods, this line does not
                // test it for null. getState() writes "true" or "false", which loadWorkspace reads
                // with parseBoolean.
                String zoom = ""+this.panelView.getZoomCheckBox().getState();
                Attribute attZoom = new Attribute("bool", zoom);
                zoomSynchro.setAttribute(attZoom);
                        
                // The shared zoom is written even when synchronisation is off; loadWorkspace
                // ignores it in that case.
                String nbZoom = ""+this.model.getNbZoomSynchro();
                Attribute attNbZoom = new Attribute("nbZoom", nbZoom);
                zoomSynchro.setAttribute(attNbZoom);
                
                options.addContent(zoomSynchro);
                
                //find scrollbar position
                Element nbSlice = new Element("nbSlice");
                String slice = ""+this.model.getNSlice();
                Attribute attSlice = new Attribute("nb", slice);
                nbSlice.setAttribute(attSlice);
                
                options.addContent(nbSlice);
                
                // FileOutputStream replaces any existing file at path, and is closed after the
                // write. A failure is printed, as loadWorkspace does.
                try (FileOutputStream fichier = new FileOutputStream( path ))
                {
                        XMLOutputter sortie = new XMLOutputter( Format.getPrettyFormat() );
                        sortie.output( document, fichier );
                }

                catch (IOException e){System.err.println("Error : " + e.getMessage());}        
        }
        
        /**
        * Notification d'un changement de border.
        * @param imageStackCoordinate coordonnées de l'image à changer
        * @param lineBorder border à appliquer
        */
        public void notifyImageStackLineBorderChanged(ImageStackCoordinate imageStackCoordinate, LineBorder lineBorder) {
                this.model.changeImageStackLineBorder(imageStackCoordinate, lineBorder);
        }
        
        /**
        * Retourne le slice courant.
        * @return numéro du slice
        */
        public int getNSlice() {
                return this.model.getNSlice();
        }
        
        
        /**
         * This delegates to the model; the controller holds no image list of its own.
         */
        public void removeAllImagesAndFreeMemory() {
                this.model.removeAllImagesAndFreeMemory();
        }
        
        public void removeImageAndFreeMemory(ImageStackCoordinate imageStackCoordinate) {
                this.model.removeImageAndFreeMemory(imageStackCoordinate);
        }
}
