package model;

import java.awt.Point;

/**
* Cette classe est une information de stockage de coordonnées.
* Les coordonnées correspondent à l'emplacement de l'image dans le montage mais aussi servent de clé pour chaque instance de MSVImagePlus.
*/
public class ImageStackCoordinate extends Point implements Comparable<ImageStackCoordinate> {
        
        /**
        * Constructeur, crée une instace de ImageStackCoordinate à partir de coordonnées.
        * @param x coordonnée x
        * @param y coordonnée y
        */
        public ImageStackCoordinate (int x, int y) {
                super(x, y);
        }
	
        /**
        * Methode permettant de comparer deux objets de type ImageStackCoordinate, d'abord selon x puis selon y.
        * @param p objet à comparer
        * @return -1, 0 ou 1 selon l'ordre des deux points
        */
	public int compareTo(ImageStackCoordinate p) {
		// Orders by x, then y: (1, 5) comes before (2, 0), and (2, 0) before (2, 3). It returns 0
		// exactly when Point.equals is true, which keeps TreeMap lookups consistent with equality.
		if (this.getX() < p.getX())
			return -1;
		if (this.getX() > p.getX())
			return 1;
		if (this.getY() < p.getY())
			return -1;
		if (this.getY() > p.getY())
			return 1;		
		return 0;
	}
}
