/*
 * Carries an image file path between screens; it is Serializable so that lists of it fit in intent
 * extras.
 */
package imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String path;
}
