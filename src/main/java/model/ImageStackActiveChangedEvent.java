package model;

import java.util.EventObject;
import java.util.TreeMap;

import view.MSVImagePlus;

/**
* Cette classe est un Event de changement d'image active.
*/
public class ImageStackActiveChangedEvent extends EventObject {
	
        /**
        * Nouvelle Image Active.
        */
        private MSVImagePlus newImageStackActive;
        
        /**
        * Liste d'image.
        */
        TreeMap<ImageStackCoordinate, MSVImagePlus> newListImagePlus = null;
        
        /**
        * Constructeur, crée un Event à partir d'une source.
        * @param source instance de la source recevant l'Event
        * @param newImageStackActive instace de la nouvelle image active
        * @param newListImagePlus instace de la liste d'images
        */
        public ImageStackActiveChangedEvent(Object source, MSVImagePlus newImageStackActive, TreeMap<ImageStackCoordinate, MSVImagePlus> newListImagePlus) {
                super(source);
                // Both values are kept as given, with no copy and no null check. The map is the
                // caller's own instance, so later changes to it show through getListImagePlus, and
                // the active image need not be one of its values.
                this.newImageStackActive = newImageStackActive;
                this.newListImagePlus = newListImagePlus;
        }
        
        /**
        * Retourne la nouvelle image active
        * @return instance de la nouvelle image active
        */
        public MSVImagePlus getNewImageStackActive() {
            return (this.newImageStackActive);
        }
        
        /**
        * Retourne la liste d'images
        * @return tableau associatif des coordonnées et des images
        */
        public TreeMap<ImageStackCoordinate, MSVImagePlus> getListImagePlus() {
            return (this.newListImagePlus);
        }
}
