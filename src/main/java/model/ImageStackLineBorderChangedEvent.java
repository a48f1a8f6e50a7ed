package model;

import java.util.EventObject;

import javax.swing.border.LineBorder;

/**
* Cette classe est un Event de changement de bordereau.
*/
public class ImageStackLineBorderChangedEvent extends EventObject{
        
        /**
        * Coordonnees de l'image.
        */
        private ImageStackCoordinate imageStackCoordinate = null;
        
        /**
        * Nouveau bordereau.
        */
        private LineBorder lineBorder = null;
        
        /**
        * Constructeur, crée un Event à partir d'une source, de coordonnees et d'un bordereau.
        * @param source instance de la source recevant l'Event
        * @param imageStackCoordinate instace des coordonnees de l'image
        * @param lineBorder instace du nouveau bordereau
        */
        public ImageStackLineBorderChangedEvent(Object source, ImageStackCoordinate imageStackCoordinate, LineBorder lineBorder) {
                // Both arguments are stored as given, with no null check, so a null coordinate or
                // border is handed on unchanged to every listener that receives this event.
                super(source);
                this.imageStackCoordinate = imageStackCoordinate;
                this.lineBorder = lineBorder;
        }
        
        /**
        * Retourne le coordonnees de l'image.
        * @return instance des coordonnees
        */
        public ImageStackCoordinate getImageStackCoordinate() {
            return (this.imageStackCoordinate);
        }
        
        /**
        * Retourne le bordereau modifie
        * @return instance du bordereau
        */
        public LineBorder getLineBorder() {
            return (this.lineBorder);
        }
}
