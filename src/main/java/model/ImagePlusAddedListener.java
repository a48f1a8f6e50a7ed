package model;

import java.util.EventListener;

/**
* Cette interface est un Listener faisant écouter à des classes un Event d'ajout d'image.
*/
public interface ImagePlusAddedListener extends EventListener {
        
        /**
        * Methode abstraite de l'interface à réactier à son implanteur.
        * @param e instance de l'Event lancé
        */
        public void imagePlusAdded(ImagePlusAddedEvent e);

}
