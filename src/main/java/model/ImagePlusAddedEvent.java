package model;

import java.util.EventObject;
import java.util.TreeMap;

import view.MSVImagePlus;

/**
* Cette classe est un Event d'ajout d'image.
*/
public class ImagePlusAddedEvent extends EventObject{
        
        /**
        * Liste des images.
        */
    	private TreeMap<ImageStackCoordinate, MSVImagePlus> newListImagePlus = null;
        
        /**
        * Constructeur, crée un Event à partir d'une source et d'une liste d'images.
        * @param source instance de la source recevant l'Event
        * @param newListImagePlus instace de la liste d'images
        */
        public ImagePlusAddedEvent(Object source, TreeMap<ImageStackCoordinate, MSVImagePlus> newListImagePlus) {
                super(source);
                // The map is kept by reference, not copied, so reading it through the event shows
                // the caller's map as it is at that moment, not as it was when the event was
                // created.
                this.newListImagePlus = newListImagePlus;
        }
        
        /**
        * Retourne la liste d'image
        * @return tableau associatif des coordonnées et des images
        */
        public TreeMap<ImageStackCoordinate, MSVImagePlus> getNewListImagePlus() {
            return (this.newListImagePlus);
        }
        
}
