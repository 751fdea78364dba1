package com.pelnenor.biometrics.swing;

import com.pelnenor.biometrics.NFace;
import com.pelnenor.biometrics.NLAttributes;
import com.pelnenor.biometrics.NLExpression;
import com.pelnenor.biometrics.NLFeaturePoint;
import com.pelnenor.biometrics.NLProperty;
import com.pelnenor.images.NImage;
import com.pelnenor.swing.NView;
import com.pelnenor.util.NCollectionChangedAction;
import com.pelnenor.util.event.NCollectionChangeEvent;
import com.pelnenor.util.event.NCollectionChangeListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Displays {@link NFace NFace} with its metadata information, such as attributes.
 */
public class NFaceView extends NView {

	private static final long serialVersionUID = 1L;
	/**
	 * Fired when {@link #getFace() face} property changes.
	 * 
	 * @see #getFace()
	 * @see #setFace(NFace)
	 */
	public static final String FACE_CHANGED_PROPERTY = "face";
	/**
	 * Fired when {@link #getFaceIds() faceIds} property changes.
	 * 
	 * @see #getFaceIds()
	 * @see #setFaceIds(String[])
	 */
	public static final String FACE_IDS_CHANGED_PROPERTY = "faceIds";
	/**
	 * Fired when {@link #getFaceRectangleColor() faceRectangleColor} property changes.
	 * 
	 * @see #getFaceRectangleColor()
	 * @see #setFaceRectangleColor(Color)
	 */
	public static final String FACE_RECTANGLE_COLOR_CHANGED_PROPERTY = "faceRectangleColor";
	/**
	 * Fired when {@link #getFaceRectangleWidth() faceRectangleWidth} property changes.
	 * 
	 * @see #getFaceRectangleWidth()
	 * @see #setFaceRectangleWidth(int)
	 */
	public static final String FACE_RECTANGLE_WIDTH_CHANGED_PROPERTY = "faceRectangleWidth";
	/**
	 * Fired when {@link #isRotateFaceRectangle() rotateFaceRectangle} property changes.
	 * 
	 * @see #isRotateFaceRectangle()
	 * @see #setRotateFaceRectangle(boolean)
	 */
	public static final String ROTATE_FACE_RECTANGLE_CHANGED_PROPERTY = "rotateFaceRectangle";
	/**
	 * Fired when {@link #isShowEyes() showEyes} property changes.
	 * 
	 * @see #isShowEyes()
	 * @see #setShowEyes(boolean)
	 */
	public static final String SHOW_EYES_CHANGED_PROPERTY = "showEyes";
	/**
	 * Fired when {@link #isShowNose() showNose} property changes.
	 * 
	 * @see #isShowNose()
	 * @see #setShowNose(boolean)
	 */
	public static final String SHOW_NOSE_CHANGED_PROPERTY = "showNose";
	/**
	 * Fired when {@link #isShowMouth() showMouth} property changes.
	 * 
	 * @see #isShowMouth()
	 * @see #setShowMouth(boolean)
	 */
	public static final String SHOW_MOUTH_CHANGED_PROPERTY = "showMouth";
	public static final String DRAW_CONFIDENCE_FOR_FACE_CHANGED_PROPERTY = "drawConfidenceForFace";
	/**
	 * Fired when {@link #isShowFaceConfidence() showFaceConfidence} property changes.
	 * 
	 * @see #isShowFaceConfidence()
	 * @see #setShowFaceConfidence(boolean)
	 */
	public static final String SHOW_FACE_CONFIDENCE_CHANGED_PROPERTY = "showFaceConfidence";
	public static final String DRAW_CONFIDENCE_FOR_EYES_CHANGED_PROPERTY = "drawConfidenceForEyes";
	/**
	 * Fired when {@link #isShowEyesConfidence() showEyesConfidence} property changes.
	 * 
	 * @see #isShowEyesConfidence()
	 * @see #setShowEyesConfidence(boolean)
	 */
	public static final String SHOW_EYES_CONFIDENCE_CHANGED_PROPERTY = "showEyesConfidence";
	/**
	 * Fired when {@link #isShowNoseConfidence() showNoseConfidence} property changes.
	 * 
	 * @see #isShowNoseConfidence()
	 * @see #setShowNoseConfidence(boolean)
	 */
	public static final String SHOW_NOSE_CONFIDENCE_CHANGED_PROPERTY = "showNoseConfidence";
	/**
	 * Fired when {@link #isShowMouthConfidence() showMouthConfidence} property changes.
	 * 
	 * @see #isShowMouthConfidence()
	 * @see #setShowMouthConfidence(boolean)
	 */
	public static final String SHOW_MOUTH_CONFIDENCE_CHANGED_PROPERTY = "showMouthConfidence";

	private static final String SHOW_GENDER_CHANGED_PROPERTY = "showGender";
	private static final String SHOW_GENDER_CONFIDENCE_CHANGED_PROPERTY = "showGenderConfidence";

	private static final String SHOW_BASE_FEATURE_POINTS_CHANGED_PROPERTY = "showBaseFeaturePoints";
	private static final String SHOW_EXPRESSION_CHANGED_PROPERTY = "showExpression";
	private static final String SHOW_EXPRESSION_CONFIDENCE_CHANGED_PROPERTY = "showExpressionConfidence";
	private static final String SHOW_PROPERTIES_CHANGED_PROPERTY = "showProperties";
	private static final String SHOW_PROPERTIES_CONFIDENCE_CHANGED_PROPERTY = "showPropertiesConfidence";
	public static final String FEATURE_POINTS_SIZE_CHANGED_PROPERTY = "featurePointSize";
	public static final String BASE_FEATURE_POINTS_SIZE_CHANGED_PROPERTY = "baseFeaturePointSize";

	/**
	 * Shared by all instances. DecimalFormat is not thread-safe, so use it only from painting.
	 */
	private static final NumberFormat DECIMAL_FORMATTER = new DecimalFormat("#0.000");

	/**
	 * SMILE is the only expression that passes, so other expressions are never shown.
	 */
	protected static boolean isExpressionOk(NLExpression expression) {
		return (expression == NLExpression.SMILE);
	}

	/**
	 * Only confidences 1..100 count. Zero, negative bytes and 101..127 are rejected, and the
	 * feature or attribute tied to them is not drawn.
	 */
	protected static boolean isConfidenceOk(byte confidence) {
		return (confidence > 0) && (confidence <= 100);
	}

	/**
	 * Counts lines the way drawString splits them. An empty string still counts as one line.
	 */
	protected static int getStringHeight(Graphics g, String st) {
		return st.split("\n").length * g.getFontMetrics().getHeight();
	}

	private String[] faceIds = new String[0];
	/**
	 * Attributes that currently carry attributesPropertyChange. This is what lets the listener be
	 * detached later.
	 */
	private final List<NLAttributes> monitoredAttributes = new ArrayList<NLAttributes>();
	private boolean automaticRotateFlipImage = true;
	/**
	 * The Color(int) constructor ignores the top byte, so this is opaque RGB (0, 128, 0).
	 */
	private Color faceRectangleColor = new Color(0x00008000);
	private int faceRectangleWidth = 2;
	private boolean rotateFaceRectangle = true;
	private boolean showFaceConfidence = true;
	private boolean showEyes = true;
	private boolean showEyesConfidence = false;
	private boolean showNose = true;
	private boolean showNoseConfidence = false;
	private boolean showMouth = true;
	private boolean showMouthConfidence = false;
	private boolean showGender = true;
	private boolean showGenderConfidence = false;
	private boolean showBaseFeaturePoints = true;
	private boolean showExpression = true;
	private boolean showExpressionConfidence = false;
	private boolean showProperties = true;
	private boolean showPropertiesConfidence = false;

	private final PropertyChangeListener facePropertyChange = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only an "Image" change reloads the image. Other face property changes are ignored
			// here.
			if ("Image".equals(evt.getPropertyName())) {
				updateImage();
			}
		}
	};

	private final NCollectionChangeListener objectsCollectionChanged = new NCollectionChangeListener() {

		@Override
		public void collectionChanged(NCollectionChangeEvent event) {
			// RESET detaches from every tracked attribute and empties the list.
			if (event.getAction() == NCollectionChangedAction.RESET) {
				for (NLAttributes attributes : monitoredAttributes) {
					attributes.removePropertyChangeListener(attributesPropertyChange);
				}
				monitoredAttributes.clear();
			} else if (event.getAction() == NCollectionChangedAction.ADD) {
				// Added items are tracked so they can be detached later, by REMOVE, RESET or
				// unsubscribeFromFaceEvents.
				for (Object addedItem : event.getNewItems()) {
					NLAttributes attributes = (NLAttributes) addedItem;
					monitoredAttributes.add(attributes);
					attributes.addPropertyChangeListener(attributesPropertyChange);
				}
			} else if (event.getAction() == NCollectionChangedAction.REMOVE) {
				for (Object removedItem : event.getOldItems()) {
					NLAttributes attributes = (NLAttributes) removedItem;
					monitoredAttributes.remove(attributes);
					attributes.removePropertyChangeListener(attributesPropertyChange);
				}
			}

			// Repaints after every collection event, including actions not handled above.
			NFaceView.this.repaint();
		}
	};

	private final PropertyChangeListener attributesPropertyChange = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Any change on a tracked attribute triggers a repaint.
			NFaceView.this.repaint();
		}
	};

	/**
	 * The collection listener is attached before the existing objects are enumerated. Those
	 * objects get attribute listeners here, and later additions get them through the ADD branch.
	 */
	private void subscribeToFaceEvents() {
		if (face != null) {
			face.addPropertyChangeListener(facePropertyChange);
			face.getObjects().addCollectionChangeListener(objectsCollectionChanged);
			for (NLAttributes attributes : face.getObjects().toArray()) {
				monitoredAttributes.add(attributes);
				attributes.addPropertyChangeListener(attributesPropertyChange);
			}
		}
	}

	/**
	 * Detaches through monitoredAttributes, not the face's current objects, so every attribute
	 * that got the listener loses it. This must run while this.face still holds the old face.
	 */
	private void unsubscribeFromFaceEvents() {
		if (face != null) {
			face.removePropertyChangeListener(facePropertyChange);
			face.getObjects().removeCollectionChangeListener(objectsCollectionChanged);
			for (NLAttributes attributes : monitoredAttributes) {
				attributes.removePropertyChangeListener(attributesPropertyChange);
			}
			monitoredAttributes.clear();
		}
	}

	/**
	 * Reloads the view image from the face. With no face or no image, the view is reset to a 1x1
	 * size.
	 */
	void updateImage() {
		NImage image = (face != null) ? face.getImage() : null;
		if (image != null) {
			// The second argument is true whenever the view scale is not exactly 1.0.
			this.image.setImage(image, Double.compare(getScale(), 1.0) != 0);
			if (image != null) {
				// The NImage is disposed right after it is handed over; painting uses the view
				// image from then on.
				image.dispose();
			}
			dataChanged(this.image.getWidth(), this.image.getHeight(), this.image.isOddQuadrantRotate());
		} else {
			this.image.setImage((Image) null, false);
			dataChanged(1, 1);
		}
	}

	/**
	 * y is the baseline of the first line. Each further line goes one font height lower.
	 */
	protected void drawString(Graphics g, String origStr, int x, int y) {
		int lineHeight = g.getFontMetrics().getHeight();
		String[] lines = origStr.split("\n");
		for (String line : lines) {
			g.drawString(line, x, y);
			y += lineHeight;
		}
	}

	protected void clear() {
		setFaceIds(null);
	}

	protected NFace face;
	protected int featurePointSize = 4;
	protected int baseFeaturePointSize = 2;
	private final NViewImage image = new NViewImage();

	protected NViewImage getNViewImage() {
		return image;
	}

	/**
	 * Creates new instance.
	 */
	public NFaceView() {
		setDoubleBuffered(true);
		dataChanged();
	}

	/**
	 * Gets face displayed in this view.
	 * 
	 * @return Face.
	 */
	public NFace getFace() {
		return face;
	}

	/**
	 * Sets face to display in this view.
	 * 
	 * Fires {@link #FACE_CHANGED_PROPERTY}.
	 * 
	 * @param face
	 *            Face to set.
	 */
	public void setFace(NFace face) {
		// Compared by reference. Setting the same face again does nothing.
		if (this.face != face) {
			NFace oldFace = getFace();
			// Unsubscribing reads this.face, so it must happen before the field is replaced.
			unsubscribeFromFaceEvents();
			this.face = face;
			// Drops the previous face's IDs so they never label the new face.
			clear();
			subscribeToFaceEvents();
			firePropertyChange(FACE_CHANGED_PROPERTY, oldFace, face);
			updateImage();
		}
	}

	/**
	 * Gets the IDs of faces displayed in this view.
	 * 
	 * @return Face IDs.
	 */
	public String[] getFaceIds() {
		return faceIds.clone();
	}

	/**
	 * Sets IDs for faces displayed in this view.
	 * 
	 * Fires {@link #FACE_IDS_CHANGED_PROPERTY}.
	 * 
	 * @param faceIds
	 *            Face IDs to set.
	 */
	public void setFaceIds(String[] faceIds) {
		String[] oldFaceIds = getFaceIds();
		// A null argument is stored as an empty array, so faceIds is never null.
		if (faceIds == null) {
			this.faceIds = new String[0];
		} else {
			// A copy is stored, so later changes to the caller's array have no effect here.
			this.faceIds = faceIds.clone();
		}
		firePropertyChange(FACE_IDS_CHANGED_PROPERTY, oldFaceIds, faceIds);
		// A redraw is requested only when the contents differ, not when only the array instance
		// changed.
		if (!Arrays.equals(this.faceIds, oldFaceIds)) {
			dataChanged();
		}
	}

	/**
	 * Gets whether image is automatically flipped and rotated.
	 * 
	 * @return Whether image is flipped and rotated.
	 */
	public boolean isAutomaticRotateFlipImage() {
		return automaticRotateFlipImage;
	}

	/**
	 * Sets whether image is automatically flipped and rotated.
	 * 
	 * @param automaticRotateFlipImage
	 */
	public void setAutomaticRotateFlipImage(boolean automaticRotateFlipImage) {
		if (this.automaticRotateFlipImage != automaticRotateFlipImage) {
			this.automaticRotateFlipImage = automaticRotateFlipImage;
			// Forwarded to the view image. No property change is fired for this setting.
			image.setRotateFlipImage(automaticRotateFlipImage);
		}
	}

	/**
	 * Gets face rectangle drawing color.
	 * 
	 * @return Face rectangle drawing {@link Color color}.
	 */
	public Color getFaceRectangleColor() {
		return faceRectangleColor;
	}

	/**
	 * Sets face rectangle drawing color.
	 * 
	 * Fires {@link #FACE_RECTANGLE_COLOR_CHANGED_PROPERTY}.
	 * 
	 * @param faceRectangleColor
	 *            {@link Color Color} to set.
	 */
	public void setFaceRectangleColor(Color faceRectangleColor) {
		Color oldFaceRectangleColor = getFaceRectangleColor();
		this.faceRectangleColor = faceRectangleColor;
		firePropertyChange(FACE_RECTANGLE_COLOR_CHANGED_PROPERTY, oldFaceRectangleColor, faceRectangleColor);
		// The view is refreshed only when the new colour differs by equals from the old one.
		if (!oldFaceRectangleColor.equals(faceRectangleColor)) {
			dataChanged();
		}
	}

	/**
	 * Gets width of face rectangle drawing.
	 * 
	 * @return Face rectangle width.
	 */
	public int getFaceRectangleWidth() {
		return faceRectangleWidth;
	}

	/**
	 * Sets width of face rectangle drawing.
	 * 
	 * Fires {@link #FACE_RECTANGLE_WIDTH_CHANGED_PROPERTY}.
	 * 
	 * @param faceRectangleWidth
	 *            Face rectangle width to set.
	 */
	public void setFaceRectangleWidth(int faceRectangleWidth) {
		int oldFaceRectangleWidth = getFaceRectangleWidth();
		this.faceRectangleWidth = faceRectangleWidth;
		firePropertyChange(FACE_RECTANGLE_WIDTH_CHANGED_PROPERTY, oldFaceRectangleWidth, faceRectangleWidth);
		if (faceRectangleWidth != oldFaceRectangleWidth) {
			dataChanged();
		}
	}

	/**
	 * Gets whether face rectangle is rotated to face orientation.
	 * 
	 * @return Whether face rectangle is rotated.
	 */
	public boolean isRotateFaceRectangle() {
		return rotateFaceRectangle;
	}

	/**
	 * Sets whether face rectangle is rotated to face orientation.
	 * 
	 * Fires {@link #ROTATE_FACE_RECTANGLE_CHANGED_PROPERTY}.
	 * 
	 * @param rotateFaceRectangle
	 */
	public void setRotateFaceRectangle(boolean rotateFaceRectangle) {
		boolean oldRotateFaceRectangle = isRotateFaceRectangle();
		this.rotateFaceRectangle = rotateFaceRectangle;
		firePropertyChange(ROTATE_FACE_RECTANGLE_CHANGED_PROPERTY, oldRotateFaceRectangle, rotateFaceRectangle);
		if (rotateFaceRectangle != oldRotateFaceRectangle) {
			dataChanged();
		}
	}

	/**
	 * Gets whether face confidence is displayed.
	 * 
	 * @return Whether face confidence is displayed.
	 */
	public boolean isShowFaceConfidence() {
		return showFaceConfidence;
	}

	/**
	 * Sets whether face confidence is displayed.
	 * 
	 * Fires {@link #SHOW_FACE_CONFIDENCE_CHANGED_PROPERTY}.
	 * 
	 * @param showFaceConfidence
	 *            Whether face confidence is displayed.
	 */
	public void setShowFaceConfidence(boolean showFaceConfidence) {
		boolean oldShowFaceConfidence = isShowFaceConfidence();
		this.showFaceConfidence = showFaceConfidence;
		firePropertyChange(SHOW_FACE_CONFIDENCE_CHANGED_PROPERTY, oldShowFaceConfidence, showFaceConfidence);
		if (oldShowFaceConfidence != showFaceConfidence) {
			dataChanged();
		}
	}

	/**
	 * Gets whether eyes are displayed.
	 * 
	 * @return Whether eyes are displayed.
	 */
	public boolean isShowEyes() {
		return showEyes;
	}

	/**
	 * Sets whether eyes are displayed.
	 * 
	 * Fires {@link #SHOW_EYES_CHANGED_PROPERTY}.
	 * 
	 * @param showEyes
	 *            Whether eyes are displayed.
	 */
	public void setShowEyes(boolean showEyes) {
		boolean oldShowEyes = isShowEyes();
		this.showEyes = showEyes;
		firePropertyChange(SHOW_EYES_CHANGED_PROPERTY, oldShowEyes, showEyes);
		if (showEyes != oldShowEyes) {
			dataChanged();
		}
	}

	/**
	 * Gets whether eyes confidence is displayed.
	 * 
	 * @return Whether eyes confidence is displayed.
	 */
	public boolean isShowEyesConfidence() {
		return showEyesConfidence;
	}

	/**
	 * Sets whether eyes confidence is displayed.
	 * 
	 * Fires {@link #SHOW_EYES_CONFIDENCE_CHANGED_PROPERTY}.
	 * 
	 * @param showEyesConfidence
	 *            Whether eyes confidence is displayed.
	 */
	public void setShowEyesConfidence(boolean showEyesConfidence) {
		boolean oldShowEyesConfidence = isShowEyesConfidence();
		this.showEyesConfidence = showEyesConfidence;
		firePropertyChange(SHOW_EYES_CONFIDENCE_CHANGED_PROPERTY, oldShowEyesConfidence, showEyesConfidence);
		if (showEyesConfidence != oldShowEyesConfidence) {
			dataChanged();
		}
	}

	/**
	 * Gets whether nose is displayed.
	 * 
	 * @return Whether nose is displayed.
	 */
	public boolean isShowNose() {
		return showNose;
	}

	/**
	 * Sets whether nose is displayed.
	 * 
	 * Fires {@link #SHOW_NOSE_CHANGED_PROPERTY}.
	 * 
	 * @param showNose
	 *            Whether nose is displayed.
	 */
	public void setShowNose(boolean showNose) {
		boolean oldShowNose = isShowNose();
		this.showNose = showNose;
		firePropertyChange(SHOW_NOSE_CHANGED_PROPERTY, oldShowNose, showNose);
		if (showNose != oldShowNose) {
			dataChanged();
		}
	}

	/**
	 * Gets whether nose confidence is displayed.
	 * 
	 * @return Whether nose confidence is displayed.
	 */
	public boolean isShowNoseConfidence() {
		return showNoseConfidence;
	}

	/**
	 * Sets whether nose confidence is displayed.
	 * 
	 * Fires {@link #SHOW_NOSE_CONFIDENCE_CHANGED_PROPERTY}.
	 * 
	 * @param showNoseConfidence
	 *            Whether nose confidence is displayed.
	 */
	public void setShowNoseConfidence(boolean showNoseConfidence) {
		boolean oldShowNoseConfidence = isShowNoseConfidence();
		this.showNoseConfidence = showNoseConfidence;
		firePropertyChange(SHOW_NOSE_CONFIDENCE_CHANGED_PROPERTY, oldShowNoseConfidence, showNoseConfidence);
		if (showNoseConfidence != oldShowNoseConfidence) {
			dataChanged();
		}
	}

	/**
	 * Gets whether mouth is displayed.
	 * 
	 * @return Whether mouth is displayed.
	 */
	public boolean isShowMouth() {
		return showMouth;
	}

	/**
	 * Sets whether mouth is displayed.
	 * 
	 * Fires {@link #SHOW_MOUTH_CHANGED_PROPERTY}.
	 * 
	 * @param showMouth
	 *            Whether mouth is displayed.
	 */
	public void setShowMouth(boolean showMouth) {
		boolean oldShowMouth = isShowMouth();
		this.showMouth = showMouth;
		firePropertyChange(SHOW_MOUTH_CHANGED_PROPERTY, oldShowMouth, showMouth);
		if (showMouth != oldShowMouth) {
			dataChanged();
		}
	}

	/**
	 * Gets whether mouth confidence is displayed.
	 * 
	 * @return Whether mouth confidence is displayed.
	 */
	public boolean isShowMouthConfidence() {
		return showMouthConfidence;
	}

	/**
	 * Sets whether mouth confidence is displayed.
	 * 
	 * Fires {@link #SHOW_MOUTH_CONFIDENCE_CHANGED_PROPERTY}.
	 * 
	 * @param showMouthConfidence
	 *            Whether mouth confidence is displayed.
	 */
	public void setShowMouthConfidence(boolean showMouthConfidence) {
		boolean oldShowMouthConfidence = isShowMouthConfidence();
		this.showMouthConfidence = showMouthConfidence;
		firePropertyChange(SHOW_MOUTH_CONFIDENCE_CHANGED_PROPERTY, oldShowMouthConfidence, showMouthConfidence);
		if (showMouthConfidence != oldShowMouthConfidence) {
			dataChanged();
		}
	}

	/**
	 * Gets whether gender is displayed.
	 * 
	 * @return Whether gender is displayed.
	 */
	public boolean isShowGender() {
		return showGender;
	}

	/**
	 * Sets whether gender is displayed.
	 * 
	 * Fires {@link #SHOW_GENDER_CHANGED_PROPERTY}.
	 * 
	 * @param showGender
	 *            Whether gender is displayed.
	 */
	public void setShowGender(boolean showGender) {
		boolean oldShowGender = isShowGender();
		this.showGender = showGender;
		firePropertyChange(SHOW_GENDER_CHANGED_PROPERTY, oldShowGender, showGender);
		if (showGender != oldShowGender) {
			dataChanged();
		}
	}

	/**
	 * Gets whether gender confidence is displayed.
	 * 
	 * @return Whether gender confidence is displayed.
	 */
	public boolean isShowGenderConfidence() {
		return showGenderConfidence;
	}

	/**
	 * Sets whether gender confidence is displayed.
	 * 
	 * Fires {@link #SHOW_GENDER_CONFIDENCE_CHANGED_PROPERTY}.
	 * 
	 * @param showGenderConfidence
	 *            Whether gender confidence is displayed.
	 */
	public void setShowGenderConfidence(boolean showGenderConfidence) {
		boolean oldShowGenderConfidence = isShowGenderConfidence();
		this.showGenderConfidence = showGenderConfidence;
		firePropertyChange(SHOW_GENDER_CONFIDENCE_CHANGED_PROPERTY, oldShowGenderConfidence, showGenderConfidence);
		if (showGenderConfidence != oldShowGenderConfidence) {
			dataChanged();
		}
	}

	/**
	 * Gets whether expression is displayed.
	 * 
	 * @return Whether expression is displayed.
	 */
	public boolean isShowExpression() {
		return showExpression;
	}

	/**
	 * Sets whether expression is displayed.
	 * 
	 * Fires {@link #SHOW_EXPRESSION_CHANGED_PROPERTY}.
	 * 
	 * @param showExpression
	 *            Whether expression is displayed.
	 */
	public void setShowExpression(boolean showExpression) {
		boolean oldShowExpression = isShowExpression();
		this.showExpression = showExpression;
		firePropertyChange(SHOW_EXPRESSION_CHANGED_PROPERTY, oldShowExpression, showExpression);
		if (showExpression != oldShowExpression) {
			dataChanged();
		}
	}

	/**
	 * Gets whether expression confidence is displayed.
	 * 
	 * @return Whether expression confidence is displayed.
	 */
	public boolean isShowExpressionConfidence() {
		return showExpressionConfidence;
	}

	/**
	 * Sets whether expression confidence is displayed.
	 * 
	 * Fires {@link #SHOW_EXPRESSION_CONFIDENCE_CHANGED_PROPERTY}.
	 * 
	 * @param showExpressionConfidence
	 *            Whether expression confidence is displayed.
	 */
	public void setShowExpressionConfidence(boolean showExpressionConfidence) {
		boolean oldShowExpressionConfidence = isShowExpressionConfidence();
		this.showExpressionConfidence = showExpressionConfidence;
		firePropertyChange(SHOW_EXPRESSION_CONFIDENCE_CHANGED_PROPERTY, oldShowExpressionConfidence, showExpressionConfidence);
		if (showExpressionConfidence != oldShowExpressionConfidence) {
			dataChanged();
		}
	}

	/**
	 * Gets whether properties are displayed.
	 * 
	 * @return Whether properties are displayed.
	 */
	public boolean isShowProperties() {
		return showProperties;
	}

	/**
	 * Sets whether properties are displayed.
	 * 
	 * Fires {@link #SHOW_PROPERTIES_CHANGED_PROPERTY}.
	 * 
	 * @param showProperties
	 *            Whether properties are displayed.
	 */
	public void setShowProperties(boolean showProperties) {
		boolean oldShowProperties = isShowProperties();
		this.showProperties = showProperties;
		firePropertyChange(SHOW_PROPERTIES_CHANGED_PROPERTY, oldShowProperties, showProperties);
		if (showProperties != oldShowProperties) {
			dataChanged();
		}
	}

	/**
	 * Gets whether properties confidence is displayed.
	 * 
	 * @return Whether properties confidence is displayed.
	 */
	public boolean isShowPropertiesConfidence() {
		return showPropertiesConfidence;
	}

	/**
	 * Sets whether properties confidence is displayed.
	 * 
	 * Fires {@link #SHOW_PROPERTIES_CONFIDENCE_CHANGED_PROPERTY}.
	 * 
	 * @param showPropertiesConfidence
	 *            Whether properties confidence is displayed.
	 */
	public void setShowPropertiesConfidence(boolean showPropertiesConfidence) {
		boolean oldShowPropertiesConfidence = isShowPropertiesConfidence();
		this.showPropertiesConfidence = showPropertiesConfidence;
		firePropertyChange(SHOW_PROPERTIES_CONFIDENCE_CHANGED_PROPERTY, oldShowPropertiesConfidence, showPropertiesConfidence);
		if (showPropertiesConfidence != oldShowPropertiesConfidence) {
			dataChanged();
		}
	}

	/**
	 * Gets whether base feature points are displayed.
	 * 
	 * @return Whether base feature points are displayed.
	 */
	public boolean isShowBaseFeaturePoints() {
		return showBaseFeaturePoints;
	}

	/**
	 * Sets whether base feature points are displayed.
	 * 
	 * Fires {@link #SHOW_BASE_FEATURE_POINTS_CHANGED_PROPERTY}.
	 * 
	 * @param showBaseFeaturePoints
	 *            Whether base feature points are displayed.
	 */
	public void setShowBaseFeaturePoints(boolean showBaseFeaturePoints) {
		boolean oldShowBaseFeaturePoints = isShowBaseFeaturePoints();
		this.showBaseFeaturePoints = showBaseFeaturePoints;
		firePropertyChange(SHOW_BASE_FEATURE_POINTS_CHANGED_PROPERTY, oldShowBaseFeaturePoints, showBaseFeaturePoints);
		if (showBaseFeaturePoints != oldShowBaseFeaturePoints) {
			dataChanged();
		}
	}

	/**
	 * Gets feature point size. Default value is 4.
	 * 
	 * @return Feature point size.
	 */
	public int getFeaturePointSize() {
		return featurePointSize;
	}

	/**
	 * Sets feature point size. Default value is 4.
	 * 
	 * Fires {@link #FEATURE_POINTS_SIZE_CHANGED_PROPERTY}.
	 * 
	 * @param featurePointSize
	 *            Feature point size to set.
	 */
	public void setFeaturePointSize(int featurePointSize) {
		int oldFeaturePointSize = getFeaturePointSize();
		this.featurePointSize = featurePointSize;
		firePropertyChange(FEATURE_POINTS_SIZE_CHANGED_PROPERTY, oldFeaturePointSize, featurePointSize);
		if (featurePointSize != oldFeaturePointSize) {
			dataChanged();
		}
	}

	/**
	 * Gets base feature point size. Default value is 2.
	 * 
	 * @return Base feature point size.
	 */
	public int getBaseFeaturePointSize() {
		return baseFeaturePointSize;
	}

	/**
	 * Sets base feature point size. Default value is 2.
	 * 
	 * Fires {@link #BASE_FEATURE_POINTS_SIZE_CHANGED_PROPERTY}.
	 * 
	 * @param baseFeaturePointSize
	 *            Base feature point size to set.
	 */
	public void setBaseFeaturePointSize(int baseFeaturePointSize) {
		int oldBaseFeaturePointSize = getBaseFeaturePointSize();
		this.baseFeaturePointSize = baseFeaturePointSize;
		firePropertyChange(BASE_FEATURE_POINTS_SIZE_CHANGED_PROPERTY, oldBaseFeaturePointSize, baseFeaturePointSize);
		if (baseFeaturePointSize != oldBaseFeaturePointSize) {
			dataChanged();
		}
	}

	@Override
	public void paint(Graphics g) {
		// Paints through a copy of the Graphics, so the transform applied by prepareGraphics does
		// not leak back to the caller. The copy is disposed afterwards.
		Graphics2D g2d = (Graphics2D) g.create();
		prepareGraphics(g2d, image.getTransform());
		super.paint(g2d);
		g2d.dispose();
	}

	@Override
	public void paintComponent(Graphics g) {
		// Everything below is drawn in image coordinates through the transform set up in paint.
		super.paintComponent(g);
		if (face != null) {
			Graphics2D g2d = (Graphics2D) g;

			// Face outlines are still drawn when there is no image.
			if (!image.isEmpty()) {
				g2d.drawImage(image.getImage(), 0, 0, this);
			}

			g2d.setColor(getFaceRectangleColor());
			// The stroke and colour set here stay in force for the eye line and the feature point
			// ovals below.
			g2d.setStroke(new BasicStroke(getFaceRectangleWidth()));
			int face_idx = 0;
			for (NLAttributes attributes : face.getObjects().toArray()) {
				// The transform is saved per face so one face's roll never adds onto the next
				// face's rotation.
				AffineTransform oldTransform = g2d.getTransform();
				Rectangle rect = attributes.getBoundingRect();
				if (isRotateFaceRectangle()) {
					AffineTransform transform = (AffineTransform) oldTransform.clone();
					// The pivot is the rectangle centre, kept in float so odd sizes keep the half
					// pixel. For x 10 and width 25 the pivot x is 45 / 2 = 22.5.
					transform.rotate(Math.toRadians(attributes.getRoll()),
							(float) (rect.x * 2 + rect.width) / 2, (float) (rect.y * 2 + rect.height) / 2);
					g2d.setTransform(transform);
				}

				List<Point> points = new ArrayList<Point>();
				points.add(new Point(rect.x, rect.y));
				points.add(new Point(rect.x + rect.width, rect.y));
				points.add(new Point(rect.x + rect.width, rect.y + rect.height));
				points.add(new Point(rect.x, rect.y + rect.height));
				if (attributes.getYaw() < 0) {
					// With negative yaw, the fifth vertex goes in at index 2, between the
					// top-right and bottom-right corners, so the outline stays a simple shape
					// bulging to the right. rect.width / 5 is integer division. For width 100 and
					// yaw -45 the offset is 20 * -45 / 45 = -20, so the vertex sits at rect.x +
					// 120, at mid-height.
					points.add(2, new Point((int) (rect.x + rect.width - rect.width / 5 * attributes.getYaw() / 45), rect.y + rect.height / 2));
				} else {
					// With zero or positive yaw, the vertex is appended after bottom-left, so the
					// closing edge to top-left passes through it and the bulge points left. For
					// width 100 and yaw 45 it sits at rect.x - 20. With yaw 0 it lies on the left
					// edge and the outline looks like the plain rectangle.
					points.add(new Point((int) (rect.x - rect.width / 5 * attributes.getYaw() / 45), rect.y + rect.height / 2));
				}
				Polygon polygon = new Polygon();
				for (Point point : points) {
					polygon.addPoint(point.x, point.y);
				}
				g2d.drawPolygon(polygon);

				if (isShowFaceConfidence()) {
					// Quality is a byte, so it is masked to read 0..255 instead of a negative
					// number. It is then printed with three decimals, so 200 shows as "200.000".
					g2d.drawString(DECIMAL_FORMATTER.format(attributes.getQuality() & 0xFF), rect.x, rect.y + rect.height + 10);
				}

				if (isShowGender() || isShowExpression() || isShowProperties()) {
					StringBuilder sb = new StringBuilder(32);
					// Gender is skipped unless its confidence is 1..100. The optional suffix reads
					// like "(87%)".
					if (isShowGender() && isConfidenceOk(attributes.getGenderConfidence())) {
						sb.append(attributes.getGender());
						if (isShowGenderConfidence()) sb.append("(").append(attributes.getGenderConfidence()).append("%)");
					}
					if (isShowExpression() && isConfidenceOk(attributes.getExpressionConfidence())
							&& isExpressionOk(attributes.getExpression())) {
						if (sb.length() > 0) sb.append(", ");
						sb.append(attributes.getExpression());
						if (isShowExpressionConfidence()) sb.append("(").append(attributes.getExpressionConfidence()).append("%)");
					}
					if (isShowProperties()) {
						// Each property needs both its flag in getProperties() and its own
						// confidence in 1..100.
						if (isConfidenceOk(attributes.getGlassesConfidence()) && attributes.getProperties().contains(NLProperty.GLASSES)) {
							if (sb.length() > 0) sb.append(", ");
							sb.append(NLProperty.GLASSES);
							if (isShowPropertiesConfidence())
								sb.append("(").append(attributes.getGlassesConfidence()).append("%)");
						}
						if (isConfidenceOk(attributes.getMouthOpenConfidence()) && attributes.getProperties().contains(NLProperty.MOUTH_OPEN)) {
							if (sb.length() > 0) sb.append(", ");
							sb.append(NLProperty.MOUTH_OPEN);
							if (isShowPropertiesConfidence())
								sb.append("(").append(attributes.getMouthOpenConfidence()).append("%)");
						}
						if (isConfidenceOk(attributes.getBlinkConfidence()) && attributes.getProperties().contains(NLProperty.BLINK)) {
							if (sb.length() > 0) sb.append(", ");
							sb.append(NLProperty.BLINK);
							if (isShowPropertiesConfidence())
								sb.append("(").append(attributes.getBlinkConfidence()).append("%)");
						}
						if (isConfidenceOk(attributes.getDarkGlassesConfidence()) && attributes.getProperties().contains(NLProperty.DARK_GLASSES)) {
							if (sb.length() > 0) sb.append(", ");
							sb.append(NLProperty.DARK_GLASSES);
							if (isShowPropertiesConfidence())
								sb.append("(").append(attributes.getDarkGlassesConfidence()).append("%)");
						}
					}
					String attributeString = sb.toString();
					FontMetrics fm = g2d.getFontMetrics();
					// Text wider than the face rectangle is broken into one attribute per line.
					// The separator becomes a newline plus a leading space.
					if (fm.stringWidth(attributeString) > rect.width) {
						attributeString = attributeString.replaceAll(", ", "\n ");
					}
					// The text block is lifted by its full height so its last line ends just above
					// the rectangle's top edge. With 3 lines of height 15 the first baseline is
					// rect.y - 45 + 7 = rect.y - 38, and the others follow at -23 and -8.
					drawString(g2d, attributeString, rect.x, rect.y - getStringHeight(g2d, attributeString) + g2d.getFontMetrics().getHeight() / 2);
				}
				// Face IDs match faces by position in the objects collection. Extra IDs are
				// ignored, and a face with no ID at that index gets no label. getFaceIds() returns
				// a fresh copy on each call.
				if (face_idx < getFaceIds().length) {
					g2d.drawString(getFaceIds()[face_idx], rect.x + rect.width + 4, rect.y + rect.height + 4);
				}
				// The roll rotation covers only the outline, attribute text and ID. Eyes, nose,
				// mouth and base points are drawn with the unrotated transform, so their
				// coordinates are used exactly as stored.
				g2d.setTransform(oldTransform);

				// Integer halving: size 4 gives radius 2, and odd size 5 also gives 2.
				int featurePointRadius = featurePointSize / 2;
				// The eyes block is entered when either eye is accepted. The connecting line needs
				// both, and each dot needs its own eye. The confidence text for both eyes is drawn
				// whenever this block runs, even for an eye that was not accepted.
				if (isShowEyes() && (isConfidenceOk(attributes.getLeftEyeCenter().confidence) || isConfidenceOk(attributes.getRightEyeCenter().confidence))) {
					if (isConfidenceOk(attributes.getLeftEyeCenter().confidence) && isConfidenceOk(attributes.getRightEyeCenter().confidence)) {
						g2d.drawLine(attributes.getLeftEyeCenter().x, attributes.getLeftEyeCenter().y, attributes.getRightEyeCenter().x, attributes.getRightEyeCenter().y);
					}
					if (isConfidenceOk(attributes.getLeftEyeCenter().confidence)) {
						g2d.fillOval(attributes.getLeftEyeCenter().x - featurePointRadius, attributes.getLeftEyeCenter().y - featurePointRadius, featurePointSize, featurePointSize);
					}
					if (isConfidenceOk(attributes.getRightEyeCenter().confidence)) {
						g2d.fillOval(attributes.getRightEyeCenter().x - featurePointRadius, attributes.getRightEyeCenter().y - featurePointRadius, featurePointSize, featurePointSize);
					}
					if (isShowEyesConfidence()) {
						g2d.drawString(String.valueOf(attributes.getLeftEyeCenter().confidence), attributes.getLeftEyeCenter().x, attributes.getLeftEyeCenter().y + 10);
						g2d.drawString(String.valueOf(attributes.getRightEyeCenter().confidence), attributes.getRightEyeCenter().x, attributes.getRightEyeCenter().y + 10);
					}
				}

				if (isShowNose() && isConfidenceOk(attributes.getNoseTip().confidence)) {
					g2d.fillOval(attributes.getNoseTip().x - featurePointRadius, attributes.getNoseTip().y - featurePointRadius, featurePointSize, featurePointSize);
					if (showNoseConfidence) {
						g2d.drawString(String.valueOf(attributes.getNoseTip().confidence), attributes.getNoseTip().x, attributes.getNoseTip().y + featurePointRadius + 10);
					}
				}

				if (isShowMouth() && isConfidenceOk(attributes.getMouthCenter().confidence)) {
					g2d.fillOval(attributes.getMouthCenter().x - featurePointRadius, attributes.getMouthCenter().y - featurePointRadius, featurePointSize, featurePointSize);
					if (showMouthConfidence) {
						g2d.drawString(String.valueOf(attributes.getMouthCenter().confidence), attributes.getMouthCenter().x, attributes.getMouthCenter().y + featurePointRadius + 10);
					}
				}

				if (isShowBaseFeaturePoints()) {
					// The radius is overwritten only after nose and mouth are drawn, since they
					// need the feature point radius.
					featurePointRadius = baseFeaturePointSize / 2;
					NLFeaturePoint[] basePoints = attributes.getFeaturePoints().toArray(
							new NLFeaturePoint[attributes.getFeaturePoints().size()]);
					for (NLFeaturePoint point : basePoints) {
						// Base points need only a positive confidence. They are not passed through
						// isConfidenceOk.
						if (point.confidence > 0) {
							g2d.fillOval(point.x - featurePointRadius, point.y - featurePointRadius, baseFeaturePointSize, baseFeaturePointSize);
						}
					}
				}
				face_idx++;
			}
		}
	}
}
