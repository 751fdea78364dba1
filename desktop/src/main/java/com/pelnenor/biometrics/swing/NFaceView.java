/*
 * Draws a face image from an NFace and, for every detected NLAttributes object, overlays a
 * yaw-bent face polygon, a token image rectangle, confidence and quality numbers, an attribute
 * label, face ids, eye, nose, mouth and base feature points, ICAO correction shapes and liveness
 * prompts with a yaw play area. setFace wires listeners: image changes call updateImage, and
 * changes to the attribute collection or to any attribute call repaint. Most setters fire a
 * property change and call the inherited dataChanged only when the value differs. paintComponent
 * walks the objects in order and restores a saved transform between overlay steps, because each
 * step installs its own rotation or mirror.
 */
package com.pelnenor.biometrics.swing;

import com.pelnenor.biometrics.NFace;
import com.pelnenor.biometrics.NGender;
import com.pelnenor.biometrics.NICAOWarning;
import com.pelnenor.biometrics.NLAttributes;
import com.pelnenor.biometrics.NLExpression;
import com.pelnenor.biometrics.NLFeaturePoint;
import com.pelnenor.biometrics.NLProperty;
import com.pelnenor.biometrics.NLivenessAction;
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
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

/**
 * Builds on NView, whose strings map, getString, dataChanged and prepareGraphics are used
 * throughout; each view owns one NViewImage and keeps its own listener bookkeeping for the
 * attached face.
 */
public class NFaceView extends NView {

	private static final long serialVersionUID = 1L;

	/**
	 * Property names passed to firePropertyChange by the matching setters; listeners registered on
	 * this component receive them as the event's property name.
	 */
	public static final String FACE_CHANGED_PROPERTY = "face";
	public static final String FACE_IDS_CHANGED_PROPERTY = "faceIds";
	public static final String FACE_RECTANGLE_COLOR_CHANGED_PROPERTY = "faceRectangleColor";
	public static final String FACE_RECTANGLE_WIDTH_CHANGED_PROPERTY = "faceRectangleWidth";
	public static final String ROTATE_FACE_RECTANGLE_CHANGED_PROPERTY = "rotateFaceRectangle";
	public static final String SHOW_EYES_CHANGED_PROPERTY = "showEyes";
	public static final String SHOW_NOSE_CHANGED_PROPERTY = "showNose";
	public static final String SHOW_MOUTH_CHANGED_PROPERTY = "showMouth";
	public static final String DRAW_CONFIDENCE_FOR_FACE_CHANGED_PROPERTY = "drawConfidenceForFace";
	public static final String SHOW_FACE_RECTANGLE_CHANGED_PROPERTY = "showFaceRectangle";
	public static final String SHOW_FACE_CONFIDENCE_CHANGED_PROPERTY = "showFaceConfidence";
	public static final String SHOW_FACE_QUALITY_CHANGED_PROPERTY = "showFaceQuality";
	public static final String DRAW_CONFIDENCE_FOR_EYES_CHANGED_PROPERTY = "drawConfidenceForEyes";
	public static final String SHOW_EYES_CONFIDENCE_CHANGED_PROPERTY = "showEyesConfidence";
	public static final String SHOW_NOSE_CONFIDENCE_CHANGED_PROPERTY = "showNoseConfidence";
	public static final String SHOW_MOUTH_CONFIDENCE_CHANGED_PROPERTY = "showMouthConfidence";
	private static final String SHOW_GENDER_CHANGED_PROPERTY = "showGender";
	private static final String SHOW_GENDER_CONFIDENCE_CHANGED_PROPERTY = "showGenderConfidence";
	private static final String SHOW_AGE_CHANGED_PROPERTY = "showAge";
	private static final String SHOW_BASE_FEATURE_POINTS_CHANGED_PROPERTY = "showBaseFeaturePoints";
	private static final String SHOW_EXPRESSION_CHANGED_PROPERTY = "showExpression";
	private static final String SHOW_EXPRESSION_CONFIDENCE_CHANGED_PROPERTY = "showExpressionConfidence";
	private static final String SHOW_PROPERTIES_CHANGED_PROPERTY = "showProperties";
	private static final String SHOW_PROPERTIES_CONFIDENCE_CHANGED_PROPERTY = "showPropertiesConfidence";
	public static final String FEATURE_POINTS_SIZE_CHANGED_PROPERTY = "featurePointSize";
	public static final String BASE_FEATURE_POINTS_SIZE_CHANGED_PROPERTY = "baseFeaturePointSize";
	public static final String MIRROR_HORIZONTALLY_CHANGED_PROPERTY = "mirrorHorizontally";
	public static final String LIVENESS_ITEMS_COLOR_CHANGED_PROPERTY = "livenessItemsColor";

	public static final String SHOW_TOKEN_IMAGE_RECTANGLE_CHANGED_PROPERTY = "showTokenImageRectangle";
	public static final String TOKEN_IMAGE_RECTANGLE_COLOR_CHANGED_PROPERTY = "tokenImageRectangleColor";

	public static final String SHOW_ICAO_ARROWS_CHANGED_PROPERTY = "showIcaoArrows";
	public static final String ICAO_ARROWS_COLOR_CHANGED_PROPERTY = "icaoArrowsColor";

	/**
	 * Prints confidence and quality numbers as whole numbers with at least one digit, so 87 prints
	 * as "87" and 0 as "0".
	 */
	private final static NumberFormat DECIMAL_FORMATTER = new DecimalFormat("#0");

	/**
	 * Built once when the class loads and shared by every view; drawIcaoArrows clones each one
	 * before scaling, because Path2D.transform changes the path object in place.
	 */
	private static final Path2D.Float rollPath = createRollPath();
	private static final Path2D.Float yawPath = createYawPath();
	private static final Path2D.Float movePath = createMovePath();
	private static final Path2D.Float pitchPath = createPitchPath();

	/**
	 * Resource keys into the inherited strings map; initializeStrings gives each one a default
	 * English text, and paintComponent reads them through getString while painting.
	 */
	@SuppressWarnings("unused")
	private static final String KEY_PLEASE_BLINK = "NFaceView.PleaseBlink";
	private static final String KEY_TURN_FACE_ON_TARGET = "NFaceView.TurnFaceOnTarget";
	private static final String KEY_KEEP_STILL = "NFaceView.KeepStill";

	@SuppressWarnings("unused")
	private static final String KEY_TURN_FACE_SIDE_TO_SIDE = "NFaceView.TurnFaceSideToSide";
	private static final String KEY_TURN_FACE_TO_CENTER = "NFaceView.TurnFaceToCenter";
	private static final String KEY_TURN_FACE_LEFT = "NFaceView.TurnFaceLeft";
	private static final String KEY_TURN_FACE_RIGHT = "NFaceView.TurnFaceRight";
	private static final String KEY_TURN_FACE_UP = "NFaceView.TurnFaceUp";
	private static final String KEY_TURN_FACE_DOWN = "NFaceView.TurnFaceDown";
	private static final String KEY_SEPARATOR = "NFaceView.Separator";
	/**
	 * Format entries such as this one and KEY_AGE_FORMAT hold a %1s placeholder, filled from the
	 * extra argument passed to getString in paintComponent.
	 */
	private static final String KEY_SCORE_FORMAT = "NFaceView.ScoreFormat";
	private static final String KEY_BLINK = "NFaceView.Blink";
	private static final String KEY_TURN_HERE = "NFaceView.TurnHere";
	private static final String KEY_AGE_FORMAT = "NFaceView.AgeFormat";
	private static final String KEY_PERCENT_FORMAT = "NFaceView.PercentFormat";
	private static final String KEY_GLASSES = "NFaceView.Glasses";
	private static final String KEY_MOUTH_OPEN = "NFaceView.MouthOpen";
	private static final String KEY_DARK_GLASSES = "NFaceView.DarkGlasses";
	private static final String KEY_BEARD = "NFaceView.Beard";
	private static final String KEY_MUSTACHE = "NFaceView.Mustache";

	private static final String KEY_HAT = "NFaceView.Hat";
	private static final String KEY_ANGER = "NFaceView.Anger";
	private static final String KEY_NEUTRAL = "NFaceView.Neutral";
	private static final String KEY_DISGUST = "NFaceView.Disgust";
	private static final String KEY_FEAR = "NFaceView.Fear";
	private static final String KEY_HAPPINESS = "NFaceView.Happiness";
	private static final String KEY_SADNESS = "NFaceView.Sadness";
	private static final String KEY_SURPRISE = "NFaceView.Surprise";

	private static final String KEY_GENDER_UNSPECIFIED = "NFaceView.Gender.Unspecified";
	private static final String KEY_GENDER_MALE = "NFaceView.Gender.Male";
	private static final String KEY_GENDER_FEMALE = "NFaceView.Gender.Female";
	private static final String KEY_GENDER_UNKNOWN = "NFaceView.Gender.Unknown";

	/**
	 * Only SMILE passes, so the attribute label names an expression only when it is a smile whose
	 * confidence also passes isConfidenceOk.
	 */
	protected static boolean isExpressionOk(NLExpression expression) {
		return expression == NLExpression.SMILE;
	}

	/**
	 * Accepts 1 to 100. Because byte is signed, a stored value above 127 reads as negative and is
	 * rejected along with zero; values 101 to 127 fail the upper bound.
	 */
	protected static boolean isConfidenceOk(byte confidence) {
		return confidence > 0 && confidence <= 100;
	}

	/**
	 * Applies the same 1 to 100 range as isConfidenceOk, here to the quality byte before it is
	 * printed under the face box.
	 */
	protected static boolean isQualityeOk(byte quality) {
		return quality > 0 && quality <= 100;
	}

	/**
	 * Counts lines by splitting on newline and multiplies by the font height, so "a\nb" with a 20
	 * pixel line height gives 40. String.split drops trailing empty pieces, so "a\n" counts as one
	 * line.
	 */
	protected static int getStringHeight(Graphics g, String text) {
		return text.split("\n").length
				* g.getFontMetrics().getHeight();// for multi-row text
	}

	/**
	 * Ids drawn beside each face box, matched by index to the face's objects array. Never null,
	 * because setFaceIds turns null into an empty array.
	 */
	private String[] faceIds = new String[0];
	/**
	 * Attribute objects that currently carry attributesPropertyChange. Unsubscribing and a RESET
	 * event detach the listener from exactly these objects rather than reading the collection
	 * again.
	 */
	private final List<NLAttributes> monitoredAttributes = new ArrayList<NLAttributes>();

	/**
	 * Passed on to the NViewImage by its setter; defaults to true.
	 */
	private boolean automaticRotateFlipImage;
	private Color faceRectangleColor;
	private Color livenessItemsColor;
	private int faceRectangleWidth;
	private boolean rotateFaceRectangle;
	private boolean showFaceRectangle;
	private boolean showFaceConfidence;
	private boolean showFaceQuality;
	private boolean showEyes;
	private boolean showEyesConfidence;
	private boolean showNose;
	private boolean showNoseConfidence;
	private boolean showMouth;
	private boolean showMouthConfidence;
	private boolean showGender;
	private boolean showGenderConfidence;
	private boolean showAge;
	private boolean showBaseFeaturePoints;
	private boolean showExpression;
	private boolean showExpressionConfidence;
	private boolean showProperties;
	private boolean showPropertiesConfidence;
	private boolean mirrorHorizontally;
	private boolean showTokenImageRectangle;
	private Color tokenImageRectangleColor;
	/**
	 * Dashed stroke, 1 pixel wide, drawing 6 units and skipping 10 along the outline of the token
	 * image rectangle.
	 */
	private final BasicStroke tokenImageRectangleStroke;
	private boolean showIcaoArrows;
	private Color icaoArrowsColor;
	/**
	 * Round-capped, round-joined 1 pixel stroke used for every ICAO shape.
	 */
	private final BasicStroke icaoArrowsStroke;

	/**
	 * Reacts only to the face's "Image" property; any other property change on the face is ignored
	 * and causes no repaint.
	 */
	private final PropertyChangeListener facePropertyChange = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("Image".equals(evt.getPropertyName())) updateImage();
		}
	};

	/**
	 * Keeps monitoredAttributes and the listener registrations in step with the face's object
	 * collection. RESET detaches all of them, ADD attaches each new item, and REMOVE detaches each
	 * old item; any other action leaves the listeners as they are. Every event ends with a
	 * repaint.
	 */
	private final NCollectionChangeListener objectsCollectionChanged = new NCollectionChangeListener() {
		@Override
		public void collectionChanged(NCollectionChangeEvent event) {
			if (event.getAction() == NCollectionChangedAction.RESET) {
				for (NLAttributes item : monitoredAttributes) {
					item.removePropertyChangeListener(attributesPropertyChange);
				}
				monitoredAttributes.clear();
			} else if (event.getAction() == NCollectionChangedAction.ADD) {
				for (Object item : event.getNewItems()) {
					NLAttributes attributes = (NLAttributes) item;
					monitoredAttributes.add(attributes);
					attributes.addPropertyChangeListener(attributesPropertyChange);
				}
			} else if (event.getAction() == NCollectionChangedAction.REMOVE) {
				for (Object item : event.getOldItems()) {
					NLAttributes attributes = (NLAttributes) item;
					monitoredAttributes.remove(attributes);
					attributes.removePropertyChangeListener(attributesPropertyChange);
				}
			}
			repaint();
		}
	};

	/**
	 * Any property change on a tracked attribute object only schedules a repaint; paintComponent
	 * rebuilds the whole overlay from the attributes each time.
	 */
	private final PropertyChangeListener attributesPropertyChange = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			repaint();
		}
	};

	/**
	 * Face to be displayed.
	 */
	protected NFace face;

	/**
	 * Size of feature point.
	 */
	protected int featurePointSize;
	/**
	 * Diameter in pixels of the base feature point dots; half of it is subtracted from each point
	 * to centre the dot, so the default 2 shifts it by 1.
	 */
	protected int baseFeaturePointSize;
	/**
	 * The single image holder of this view, created together with the component and reused for
	 * every face, so setFace and updateImage only change its content.
	 */
	private final NViewImage image;

	/**
	 * Sets every default, then calls dataChanged before initializeStrings. No face is attached
	 * yet, so paintComponent draws nothing over the background until setFace is called.
	 */
	public NFaceView() {
		image = new NViewImage(this);

		automaticRotateFlipImage = true;
		// Color(int) reads only the low 24 bits as RGB, which gives red 0, green 128, blue 0.
		faceRectangleColor = new Color(0x00008000);
		livenessItemsColor = Color.YELLOW;
		faceRectangleWidth = 2;
		rotateFaceRectangle = true;
		showFaceRectangle = true;
		showFaceConfidence = true;
		showFaceQuality = true;
		showEyes = true;
		showEyesConfidence = false;
		showNose = true;
		showNoseConfidence = false;
		showMouth = true;
		showMouthConfidence = false;
		showGender = true;
		showGenderConfidence = false;
		showAge = true;
		showBaseFeaturePoints = true;
		showExpression = true;
		showExpressionConfidence = false;
		showProperties = true;
		showPropertiesConfidence = false;
		featurePointSize = 4;
		baseFeaturePointSize = 2;
		mirrorHorizontally = false;
		showTokenImageRectangle = true;
		tokenImageRectangleColor = Color.WHITE;
		showIcaoArrows = true;
		icaoArrowsColor = Color.RED;

		tokenImageRectangleStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
				new float[] { 6, 10 }, 0);

		icaoArrowsStroke = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

		setDoubleBuffered(true);
		dataChanged();
		initializeStrings();
	}

	/**
	 * Puts the default text for each key into the inherited strings map; putting another text
	 * under the same key later replaces what painting shows.
	 */
	private void initializeStrings() {
		HashMap<String, String> sh = getStringsHashMap();

		sh.put(KEY_SEPARATOR, ",");
		sh.put(KEY_PERCENT_FORMAT, "(%1s%)");
		sh.put(KEY_PLEASE_BLINK, "Please blink");
		sh.put(KEY_TURN_FACE_ON_TARGET, "Turn face on target");
		sh.put(KEY_KEEP_STILL, "Please keep still");
		sh.put(KEY_TURN_FACE_SIDE_TO_SIDE, "Turn face from side to side");
		sh.put(KEY_TURN_FACE_TO_CENTER, "Turn face to the center");
		sh.put(KEY_TURN_FACE_LEFT, "Turn face left");
		sh.put(KEY_TURN_FACE_RIGHT, "Turn face right");
		sh.put(KEY_TURN_FACE_UP, "Turn face up");
		sh.put(KEY_TURN_FACE_DOWN, "Turn face down");
		sh.put(KEY_SCORE_FORMAT, "Score: %1s");
		sh.put(KEY_BLINK, "Blink");
		sh.put(KEY_TURN_HERE, "Turn here");
		sh.put(KEY_AGE_FORMAT, "Age: %1s");
		sh.put(KEY_GLASSES, "Glasses");
		sh.put(KEY_MOUTH_OPEN, "Mouth Open");
		sh.put(KEY_DARK_GLASSES, "Dark Glasses");
		sh.put(KEY_BEARD, "Beard");
		sh.put(KEY_MUSTACHE, "Mustache");

		sh.put(KEY_HAT, "Hat");
		sh.put(KEY_ANGER, "Anger");
		sh.put(KEY_NEUTRAL, "Neutral");
		sh.put(KEY_DISGUST, "Disgust");
		sh.put(KEY_FEAR, "Fear");
		sh.put(KEY_HAPPINESS, "Happiness");
		sh.put(KEY_SADNESS, "Sadness");
		sh.put(KEY_SURPRISE, "Surprise");

		sh.put(KEY_GENDER_UNSPECIFIED, "Unspecified");
		sh.put(KEY_GENDER_MALE, "Male");
		sh.put(KEY_GENDER_FEMALE, "Female");
		sh.put(KEY_GENDER_UNKNOWN, "Unknown");
	}

	/**
	 * Registers on the face, then on its object collection, then on every object already present,
	 * recording each one in monitoredAttributes. Does nothing for a null face.
	 */
	private void subscribeToFaceEvents() {
		if (face != null) {
			face.addPropertyChangeListener(facePropertyChange);

			face.getObjects().addCollectionChangeListener(objectsCollectionChanged);
			for (NLAttributes item : face.getObjects().toArray()) {
				monitoredAttributes.add(item);
				item.addPropertyChangeListener(attributesPropertyChange);
			}
		}
	}

	/**
	 * Reverses subscribeToFaceEvents using monitoredAttributes rather than the collection, so
	 * objects that have already left the collection are still detached. Must run while face still
	 * refers to the old face.
	 */
	private void unsubscribeFromFaceEvents() {
		if (face != null) {
			face.removePropertyChangeListener(facePropertyChange);

			face.getObjects().removeCollectionChangeListener(objectsCollectionChanged);
			for (NLAttributes item : monitoredAttributes) {
				item.removePropertyChangeListener(attributesPropertyChange);
			}
			monitoredAttributes.clear();
		}
	}

	/**
	 * Reloads the image from the current face. When there is an image, the NViewImage takes it,
	 * the NImage returned by getImage is disposed here, and dataChanged receives the view image's
	 * width, height and rotation flag. Without a face or image, the view image is cleared and a 1
	 * by 1 size is reported.
	 */
	void updateImage() {
		NImage nimage = (face != null) ? face.getImage() : null;
		if (nimage != null) {
			image.setImage(nimage);
			if (nimage != null) {
				nimage.dispose();
			}
			dataChanged(image.getWidth(), image.getHeight(), image.isOddQuadrantRotate());
		} else {
			image.setImage((Image) null);
			dataChanged(1, 1);
		}
	}

	/**
	 * Draws multi-line text by moving the baseline down one font height per line, starting at y;
	 * together with getStringHeight it places the attribute label above the box.
	 */
	protected void drawString(Graphics g, String text, int x, int y) {
		String[] str = text.split("\n");
		for (String string : str) {
			g.drawString(string, x, y);
			y += g.getFontMetrics().getHeight();
		}
	}

	/**
	 * Resets data tied to the previous face when the face changes; here that means the face ids
	 * become empty.
	 */
	protected void clear() {
		setFaceIds(null);
	}

	protected NViewImage getNViewImage() {
		return image;
	}

	public NFace getFace() {
		return face;
	}

	/**
	 * Order matters: listeners are removed while this.face still holds the old face, the ids are
	 * cleared, the new face is subscribed, listeners are notified, and only then is the image
	 * loaded. Passing the same face object again does nothing; null detaches the current face and
	 * clears the image.
	 */
	public void setFace(NFace face) {
		if (this.face != face) {
			NFace oldFace = getFace();

			unsubscribeFromFaceEvents();
			this.face = face;
			clear();
			subscribeToFaceEvents();

			firePropertyChange(FACE_CHANGED_PROPERTY, oldFace, face);
			updateImage();
		}
	}

	/**
	 * Returns a copy, so changing the returned array does not change the ids that are drawn.
	 */
	public String[] getFaceIds() {
		return faceIds.clone();
	}

	/**
	 * Stores a copy of the array, or an empty array for null. The event carries the caller's array
	 * as the new value, and dataChanged runs only when the stored contents differ element by
	 * element from the old ones.
	 */
	public void setFaceIds(String[] faceIds) {
		String[] oldFaceIds = getFaceIds();
		if (faceIds == null) {
			this.faceIds = new String[0];
		} else {
			this.faceIds = faceIds.clone();
		}
		firePropertyChange(FACE_IDS_CHANGED_PROPERTY, oldFaceIds, faceIds);
		if (!Arrays.equals(this.faceIds, oldFaceIds))
			dataChanged();
	}

	public boolean isAutomaticRotateFlipImage() {
		return automaticRotateFlipImage;
	}

	/**
	 * Does nothing when the flag is unchanged; otherwise passes it to the NViewImage without
	 * firing a property change.
	 */
	public void setAutomaticRotateFlipImage(boolean automaticRotateFlipImage) {
		if (this.automaticRotateFlipImage != automaticRotateFlipImage) {
			this.automaticRotateFlipImage = automaticRotateFlipImage;
			image.setRotateFlipImage(automaticRotateFlipImage);
		}
	}

	public Color getFaceRectangleColor() {
		return faceRectangleColor;
	}

	/**
	 * Setters here share one pattern: keep the old value, store the new one, fire a property
	 * change, and call dataChanged only when the two differ. firePropertyChange itself sends
	 * nothing when old and new are equal. Colours are compared with equals, so a different Color
	 * object with the same RGB does not trigger dataChanged.
	 */
	public void setFaceRectangleColor(Color faceRectangleColor) {
		Color oldFaceRectangleColor = getFaceRectangleColor();
		this.faceRectangleColor = faceRectangleColor;
		firePropertyChange(FACE_RECTANGLE_COLOR_CHANGED_PROPERTY, oldFaceRectangleColor, faceRectangleColor);
		if (!oldFaceRectangleColor.equals(faceRectangleColor))
			dataChanged();
	}

	public Color getTokenImageRectangleColor() {
		return tokenImageRectangleColor;
	}

	public void setTokenImageRectangleColor(Color tokenImageRectangleColor) {
		Color oldTokenImageRectangleColor = getTokenImageRectangleColor();
		this.tokenImageRectangleColor = tokenImageRectangleColor;
		firePropertyChange(TOKEN_IMAGE_RECTANGLE_COLOR_CHANGED_PROPERTY, oldTokenImageRectangleColor,
				tokenImageRectangleColor);
		if (!oldTokenImageRectangleColor.equals(tokenImageRectangleColor))
			dataChanged();
	}

	public int getFaceRectangleWidth() {
		return faceRectangleWidth;
	}

	/**
	 * Stroke width in pixels for the face polygon and the eye line; paintComponent builds a new
	 * BasicStroke from it on every paint.
	 */
	public void setFaceRectangleWidth(int faceRectangleWidth) {
		int oldFaceRectangleWidth = getFaceRectangleWidth();
		this.faceRectangleWidth = faceRectangleWidth;
		firePropertyChange(FACE_RECTANGLE_WIDTH_CHANGED_PROPERTY, oldFaceRectangleWidth, faceRectangleWidth);
		if (faceRectangleWidth != oldFaceRectangleWidth)
			dataChanged();
	}

	public boolean isRotateFaceRectangle() {
		return rotateFaceRectangle;
	}

	/**
	 * When on, paintComponent rotates the box overlay by the face's roll around the centre of the
	 * box.
	 */
	public void setRotateFaceRectangle(boolean rotateFaceRectangle) {
		boolean oldRotateFaceRectangle = isRotateFaceRectangle();
		this.rotateFaceRectangle = rotateFaceRectangle;
		firePropertyChange(ROTATE_FACE_RECTANGLE_CHANGED_PROPERTY, oldRotateFaceRectangle, rotateFaceRectangle);
		if (rotateFaceRectangle != oldRotateFaceRectangle)
			dataChanged();
	}

	public boolean isShowFaceRectangle() {
		return showFaceRectangle;
	}

	public void setShowFaceRectangle(boolean showFaceRectangle) {
		boolean oldShowFaceRectangle = isShowFaceRectangle();
		this.showFaceRectangle = showFaceRectangle;
		firePropertyChange(SHOW_FACE_RECTANGLE_CHANGED_PROPERTY, oldShowFaceRectangle, showFaceRectangle);
		if (oldShowFaceRectangle != showFaceRectangle)
			dataChanged();
	}

	public boolean isShowTokenImageRectangle() {
		return showTokenImageRectangle;
	}

	/**
	 * Controls the dashed rectangle that paintComponent draws around each object's non-empty token
	 * image rectangle.
	 */
	public void setShowTokenImageRectangle(boolean showTokenImageRectangle) {
		boolean oldShowTokenImageRectangle = isShowTokenImageRectangle();
		this.showTokenImageRectangle = showTokenImageRectangle;
		firePropertyChange(SHOW_TOKEN_IMAGE_RECTANGLE_CHANGED_PROPERTY, oldShowTokenImageRectangle,
				showTokenImageRectangle);
		if (oldShowTokenImageRectangle != showTokenImageRectangle)
			dataChanged();
	}

	public boolean isShowIcaoArrows() {
		return showIcaoArrows;
	}

	/**
	 * When off, drawIcaoArrows returns at once, so no ICAO shape is drawn, whatever warnings a
	 * face carries.
	 */
	public void setShowIcaoArrows(boolean showIcaoArrows) {
		boolean oldShowIcaoArrows = isShowIcaoArrows();
		this.showIcaoArrows = showIcaoArrows;
		firePropertyChange(SHOW_ICAO_ARROWS_CHANGED_PROPERTY, oldShowIcaoArrows, showIcaoArrows);
		if (oldShowIcaoArrows != showIcaoArrows)
			dataChanged();
	}

	public boolean isShowFaceConfidence() {
		return showFaceConfidence;
	}

	public boolean isShowFaceQuality() {
		return showFaceQuality;
	}

	public void setShowFaceConfidence(boolean showFaceConfidence) {
		boolean oldShowFaceConfidence = isShowFaceConfidence();
		this.showFaceConfidence = showFaceConfidence;
		firePropertyChange(SHOW_FACE_CONFIDENCE_CHANGED_PROPERTY, oldShowFaceConfidence, showFaceConfidence);
		if (oldShowFaceConfidence != showFaceConfidence)
			dataChanged();
	}

	public void setShowFaceQuality(boolean showFaceQuality) {
		boolean oldShowFaceQuality = isShowFaceQuality();
		this.showFaceQuality = showFaceQuality;
		firePropertyChange(SHOW_FACE_QUALITY_CHANGED_PROPERTY, oldShowFaceQuality, showFaceQuality);
		if (oldShowFaceQuality != showFaceQuality)
			dataChanged();
	}

	public boolean isShowEyes() {
		return showEyes;
	}

	public void setShowEyes(boolean showEyes) {
		boolean oldShowEyes = isShowEyes();
		this.showEyes = showEyes;
		firePropertyChange(SHOW_EYES_CHANGED_PROPERTY, oldShowEyes, showEyes);
		if (showEyes != oldShowEyes)
			dataChanged();
	}

	public boolean isShowEyesConfidence() {
		return showEyesConfidence;
	}

	public void setShowEyesConfidence(boolean showEyesConfidence) {
		boolean oldShowEyesConfidence = isShowEyesConfidence();
		this.showEyesConfidence = showEyesConfidence;
		firePropertyChange(SHOW_EYES_CONFIDENCE_CHANGED_PROPERTY, oldShowEyesConfidence, showEyesConfidence);
		if (showEyesConfidence != oldShowEyesConfidence)
			dataChanged();
	}

	public boolean isShowNose() {
		return showNose;
	}

	public void setShowNose(boolean showNose) {
		boolean oldShowNose = isShowNose();
		this.showNose = showNose;
		firePropertyChange(SHOW_NOSE_CHANGED_PROPERTY, oldShowNose, showNose);
		if (showNose != oldShowNose)
			dataChanged();
	}

	public boolean isShowNoseConfidence() {
		return showNoseConfidence;
	}

	public void setShowNoseConfidence(boolean showNoseConfidence) {
		boolean oldShowNoseConfidence = isShowNoseConfidence();
		this.showNoseConfidence = showNoseConfidence;
		firePropertyChange(SHOW_NOSE_CONFIDENCE_CHANGED_PROPERTY, oldShowNoseConfidence, showNoseConfidence);
		if (showNoseConfidence != oldShowNoseConfidence)
			dataChanged();
	}

	public boolean isShowMouth() {
		return showMouth;
	}

	public void setShowMouth(boolean showMouth) {
		boolean oldShowMouth = isShowMouth();
		this.showMouth = showMouth;
		firePropertyChange(SHOW_MOUTH_CHANGED_PROPERTY, oldShowMouth, showMouth);
		if (showMouth != oldShowMouth)
			dataChanged();
	}

	public boolean isShowMouthConfidence() {
		return showMouthConfidence;
	}

	public void setShowMouthConfidence(boolean showMouthConfidence) {
		boolean oldShowMouthConfidence = isShowMouthConfidence();
		this.showMouthConfidence = showMouthConfidence;
		firePropertyChange(SHOW_MOUTH_CONFIDENCE_CHANGED_PROPERTY, oldShowMouthConfidence, showMouthConfidence);
		if (showMouthConfidence != oldShowMouthConfidence)
			dataChanged();
	}

	public boolean isShowGender() {
		return showGender;
	}

	public void setShowGender(boolean showGender) {
		boolean oldShowGender = isShowGender();
		this.showGender = showGender;
		firePropertyChange(SHOW_GENDER_CHANGED_PROPERTY, oldShowGender, showGender);
		if (showGender != oldShowGender)
			dataChanged();
	}

	public boolean isShowGenderConfidence() {
		return showGenderConfidence;
	}

	public void setShowGenderConfidence(boolean showGenderConfidence) {
		boolean oldShowGenderConfidence = isShowGenderConfidence();
		this.showGenderConfidence = showGenderConfidence;
		firePropertyChange(SHOW_GENDER_CONFIDENCE_CHANGED_PROPERTY, oldShowGenderConfidence, showGenderConfidence);
		if (showGenderConfidence != oldShowGenderConfidence)
			dataChanged();
	}

	public boolean isShowAge() {
		return showAge;
	}

	public void setShowAge(boolean showAge) {
		boolean oldShowAge = isShowAge();
		this.showAge = showAge;
		firePropertyChange(SHOW_AGE_CHANGED_PROPERTY, oldShowAge, showAge);
		if (showAge != oldShowAge)
			dataChanged();
	}

	public boolean isShowExpression() {
		return showExpression;
	}

	public void setShowExpression(boolean showExpression) {
		boolean oldShowExpression = isShowExpression();
		this.showExpression = showExpression;
		firePropertyChange(SHOW_EXPRESSION_CHANGED_PROPERTY, oldShowExpression, showExpression);
		if (showExpression != oldShowExpression)
			dataChanged();
	}

	public boolean isShowExpressionConfidence() {
		return showExpressionConfidence;
	}

	public void setShowExpressionConfidence(boolean showExpressionConfidence) {
		boolean oldShowExpressionConfidence = isShowExpressionConfidence();
		this.showExpressionConfidence = showExpressionConfidence;
		firePropertyChange(SHOW_EXPRESSION_CONFIDENCE_CHANGED_PROPERTY, oldShowExpressionConfidence,
				showExpressionConfidence);
		if (showExpressionConfidence != oldShowExpressionConfidence)
			dataChanged();
	}

	public boolean isShowProperties() {
		return showProperties;
	}

	public void setShowProperties(boolean showProperties) {
		boolean oldShowProperties = isShowProperties();
		this.showProperties = showProperties;
		firePropertyChange(SHOW_PROPERTIES_CHANGED_PROPERTY, oldShowProperties, showProperties);
		if (showProperties != oldShowProperties)
			dataChanged();
	}

	public boolean isShowPropertiesConfidence() {
		return showPropertiesConfidence;
	}

	public void setShowPropertiesConfidence(boolean showPropertiesConfidence) {
		boolean oldShowPropertiesConfidence = isShowPropertiesConfidence();
		this.showPropertiesConfidence = showPropertiesConfidence;
		firePropertyChange(SHOW_PROPERTIES_CONFIDENCE_CHANGED_PROPERTY, oldShowPropertiesConfidence,
				showPropertiesConfidence);
		if (showPropertiesConfidence != oldShowPropertiesConfidence)
			dataChanged();
	}

	public boolean isShowBaseFeaturePoints() {
		return showBaseFeaturePoints;
	}

	public void setShowBaseFeaturePoints(boolean showBaseFeaturePoints) {
		boolean oldShowBaseFeaturePoints = isShowBaseFeaturePoints();
		this.showBaseFeaturePoints = showBaseFeaturePoints;
		firePropertyChange(SHOW_BASE_FEATURE_POINTS_CHANGED_PROPERTY, oldShowBaseFeaturePoints, showBaseFeaturePoints);
		if (showBaseFeaturePoints != oldShowBaseFeaturePoints)
			dataChanged();
	}

	public int getFeaturePointSize() {
		return featurePointSize;
	}

	/**
	 * Diameter of the eye, nose and mouth dots; paintComponent centres each dot by subtracting
	 * featurePointSize / 2, so an odd size sits half a pixel off centre.
	 */
	public void setFeaturePointSize(int featurePointSize) {
		int oldFeaturePointSize = getFeaturePointSize();
		this.featurePointSize = featurePointSize;
		firePropertyChange(FEATURE_POINTS_SIZE_CHANGED_PROPERTY, oldFeaturePointSize, featurePointSize);
		if (featurePointSize != oldFeaturePointSize)
			dataChanged();
	}

	public int getBaseFeaturePointSize() {
		return baseFeaturePointSize;
	}

	public void setBaseFeaturePointSize(int baseFeaturePointSize) {
		int oldBaseFeaturePointSize = getBaseFeaturePointSize();
		this.baseFeaturePointSize = baseFeaturePointSize;
		firePropertyChange(BASE_FEATURE_POINTS_SIZE_CHANGED_PROPERTY, oldBaseFeaturePointSize, baseFeaturePointSize);
		if (baseFeaturePointSize != oldBaseFeaturePointSize)
			dataChanged();
	}

	public boolean isMirrorHorizontally() {
		return mirrorHorizontally;
	}

	/**
	 * Mirrors the image and overlays; paintComponent adds a second mirror around each face box for
	 * text, so labels are not drawn backwards.
	 */
	public void setMirrorHorizontally(boolean mirrorHorizontally) {
		boolean oldMirrorHorizontally = isMirrorHorizontally();
		this.mirrorHorizontally = mirrorHorizontally;
		firePropertyChange(MIRROR_HORIZONTALLY_CHANGED_PROPERTY, oldMirrorHorizontally, mirrorHorizontally);
		if (mirrorHorizontally != oldMirrorHorizontally)
			dataChanged();
	}

	public Color getLivenessItemsColor() {
		return livenessItemsColor;
	}

	/**
	 * The change test compares references: a distinct Color object with the same RGB still counts
	 * as a change and calls dataChanged, while firePropertyChange, which uses equals, sends
	 * nothing for it.
	 */
	public void setLivenessItemsColor(Color value) {
		Color oldLivenessItemsColor = getLivenessItemsColor();
		this.livenessItemsColor = value;
		firePropertyChange(LIVENESS_ITEMS_COLOR_CHANGED_PROPERTY, oldLivenessItemsColor, value);
		if (value != oldLivenessItemsColor)
			dataChanged();
	}

	public Color getIcaoArrowsColor() {
		return icaoArrowsColor;
	}

	public void setIcaoArrowsColor(Color icaoArrowsColor) {
		Color oldIcaoArrowsColor = getIcaoArrowsColor();
		this.icaoArrowsColor = icaoArrowsColor;
		firePropertyChange(ICAO_ARROWS_COLOR_CHANGED_PROPERTY, oldIcaoArrowsColor, icaoArrowsColor);
		if (icaoArrowsColor != oldIcaoArrowsColor)
			dataChanged();
	}

	/**
	 * Calls NView's dispose, then setFace(null), which removes every listener this view placed on
	 * the face and its attributes and clears the image.
	 */
	@Override
	public void dispose() {
		super.dispose();
		setFace((NFace) null);
	}

	/**
	 * Moves and scales gp in place into playArea and returns the top centre of its new bounds. The
	 * area is shrunk by 2 on each side, the path is scaled so its height fills the area, and it is
	 * shifted sideways by angle/35 of half the area width; angle 0 centres it. Example: area
	 * (240,430,160,20) becomes (242,432,156,16), and angle 17.5 puts the path centre 39 pixels
	 * right of x 320. Angles beyond ±35 leave the area.
	 */
	private static Point2D.Float preparePath(Path2D.Float gp, float angle, Rectangle2D.Float playArea, boolean invert) {
		final Rectangle2D.Float pa = new Rectangle2D.Float(playArea.x, playArea.y, playArea.width, playArea.height);
		final float border = 2;
		pa.x += border;
		pa.y += border;
		pa.height -= border * 2;
		pa.width -= border * 2;
		Rectangle2D rect = gp.getBounds2D();
		final double scaleX = pa.height / rect.getHeight();
		final float translateY = pa.y;
		final double halfPath = rect.getWidth() * scaleX / 2;
		final float maxYaw = 35;
		final double offset = (-angle / maxYaw) * (pa.width / 2) + halfPath;
		final float center = pa.x + pa.width / 2;
		final double translateX = (center - offset);
		// The flip maps x to width minus x using the bounds from before the flip, so a path whose
		// bounds start at x 0, as all three callers' paths do, keeps the same horizontal extent.
		if (invert) {
			AffineTransform m = new AffineTransform();
			m.translate(rect.getWidth(), 0);
			m.scale(-1, 1);
			gp.transform(m);
		}
		// Translation is added before scaling on the same transform, so each point is scaled about
		// the origin first and then moved to translateX, translateY.
		AffineTransform m = new AffineTransform();
		m.translate(translateX, translateY);
		m.scale(scaleX, scaleX);
		gp.transform(m);
		rect = gp.getBounds2D();
		return new Point2D.Float((float) rect.getX() + (float) rect.getWidth() / 2, (float) rect.getY());
	}

	/**
	 * Builds the arrow shape from a fixed point list, then moves it so its bounds start at 0,0,
	 * which the flip and offset in preparePath rely on. A new path is built on every call because
	 * preparePath changes its argument.
	 */
	private static Path2D.Float createArrowPath() {
		final Path2D.Float poly = new Path2D.Float();
		final Point2D.Float[] points = { new Point2D.Float(32.38094f, 1022.1241f),
				new Point2D.Float(31.942188f, 1015.7183f),
				new Point2D.Float(29.758001f, 1008.0593f),
				new Point2D.Float(34.97568f, 1002.9847f),
				new Point2D.Float(63.53033f, 959.9201f),
				new Point2D.Float(92.08497f, 916.85547f),
				new Point2D.Float(120.6396f, 873.7908f),
				new Point2D.Float(90.970215f, 829.045f),
				new Point2D.Float(61.300835f, 784.29913f),
				new Point2D.Float(31.63145f, 739.5533f),
				new Point2D.Float(32.4174f, 735.1002f),
				new Point2D.Float(30.920929f, 728.358f),
				new Point2D.Float(33.05677f, 725.25885f),
				new Point2D.Float(40.037212f, 725.448f),
				new Point2D.Float(47.596573f, 722.95825f),
				new Point2D.Float(53.587746f, 727.7252f),
				new Point2D.Float(145.07152f, 773.61584f),
				new Point2D.Float(236.87685f, 818.8802f),
				new Point2D.Float(327.96426f, 865.5493f),
				new Point2D.Float(337.43478f, 881.9015f),
				new Point2D.Float(317.9664f, 887.43365f),
				new Point2D.Float(306.8251f, 892.9489f),
				new Point2D.Float(220.62057f, 936.5576f),
				new Point2D.Float(134.10541f, 979.54803f),
				new Point2D.Float(47.717133f, 1022.7908f),
				new Point2D.Float(42.608566f, 1022.6599f),
				new Point2D.Float(37.414433f, 1023.1935f),
				new Point2D.Float(32.38094f, 1022.1241f) };
		// moveTo the first point, then lineTo every point including that first one again, which
		// adds a zero-length segment before the outline; closePath then joins the end to the
		// start.
		poly.moveTo(points[0].x, points[0].y);
		for (final Point2D.Float point : points) {
			poly.lineTo(point.x, point.y);
		}
		poly.closePath();
		final Rectangle2D bounds = poly.getBounds2D();
		AffineTransform m = new AffineTransform();
		m.translate(-bounds.getX(), -bounds.getY());
		poly.transform(m);
		return poly;
	}

	/**
	 * Four concentric circles of diameters 80, 60, 40 and 20, all centred on 40,40, so the bounds
	 * already start at the origin.
	 */
	private static Path2D.Float createTargetPath() {
		final Path2D.Float poly = new Path2D.Float();
		poly.append(new Ellipse2D.Float(0, 0, 80, 80), false);
		poly.append(new Ellipse2D.Float(10, 10, 60, 60), false);
		poly.append(new Ellipse2D.Float(20, 20, 40, 40), false);
		poly.append(new Ellipse2D.Float(30, 30, 20, 20), false);
		return poly;
	}

	/**
	 * Built like the arrow shape and also rebuilt on every call; the final transform moves its
	 * bounds to the origin and then narrows it horizontally.
	 */
	private static Path2D.Float createBlinkPath() {
		final Path2D.Float poly = new Path2D.Float();
		final Point2D.Float[] points = { new Point2D.Float(435.85712f, 829.28986f),
				new Point2D.Float(435.85712f, 826.14136f),
				new Point2D.Float(435.85712f, 822.9928f),
				new Point2D.Float(435.85712f, 819.84424f),
				new Point2D.Float(431.52817f, 819.4049f),
				new Point2D.Float(427.2124f, 818.65845f),
				new Point2D.Float(422.85712f, 818.61224f),
				new Point2D.Float(420.07382f, 823.2792f),
				new Point2D.Float(419.5559f, 829.2136f),
				new Point2D.Float(415.81522f, 833.2958f),
				new Point2D.Float(411.88196f, 832.9663f),
				new Point2D.Float(402.56018f, 832.2983f),
				new Point2D.Float(403.59167f, 826.82745f),
				new Point2D.Float(404.4941f, 822.0696f),
				new Point2D.Float(407.3829f, 817.62305f),
				new Point2D.Float(407.23492f, 812.74023f),
				new Point2D.Float(403.97397f, 810.47656f),
				new Point2D.Float(400.43817f, 808.6492f),
				new Point2D.Float(397.0114f, 806.654f),
				new Point2D.Float(393.40482f, 810.75037f),
				new Point2D.Float(390.5037f, 815.7466f),
				new Point2D.Float(385.74506f, 818.59106f),
				new Point2D.Float(381.53085f, 816.4582f),
				new Point2D.Float(371.30273f, 811.6937f),
				new Point2D.Float(377.1606f, 806.33105f),
				new Point2D.Float(379.68246f, 802.38916f),
				new Point2D.Float(387.71097f, 797.5141f),
				new Point2D.Float(381.91397f, 792.8418f),
				new Point2D.Float(379.33557f, 788.89087f),
				new Point2D.Float(373.92252f, 785.09906f),
				new Point2D.Float(374.27124f, 780.28925f),
				new Point2D.Float(378.67828f, 776.9536f),
				new Point2D.Float(384.55646f, 773.59247f),
				new Point2D.Float(390.26416f, 775.0923f),
				new Point2D.Float(397.2449f, 778.8205f),
				new Point2D.Float(401.76434f, 785.8184f),
				new Point2D.Float(408.4104f, 790.09015f),
				new Point2D.Float(424.88654f, 801.96216f),
				new Point2D.Float(447.55374f, 803.93536f),
				new Point2D.Float(466.25183f, 796.46735f),
				new Point2D.Float(476.0033f, 792.64777f),
				new Point2D.Float(483.5214f, 785.1817f),
				new Point2D.Float(491.17645f, 778.3311f),
				new Point2D.Float(495.00098f, 774.23975f),
				new Point2D.Float(501.2108f, 773.5452f),
				new Point2D.Float(505.75693f, 776.89246f),
				new Point2D.Float(510.64456f, 778.3378f),
				new Point2D.Float(513.78143f, 782.54913f),
				new Point2D.Float(508.97684f, 786.3259f),
				new Point2D.Float(506.39682f, 789.81f),
				new Point2D.Float(503.5728f, 793.1017f),
				new Point2D.Float(500.83072f, 796.457f),
				new Point2D.Float(504.57117f, 801.0548f),
				new Point2D.Float(508.90555f, 805.2614f),
				new Point2D.Float(511.85712f, 810.4257f),
				new Point2D.Float(508.73325f, 813.98584f),
				new Point2D.Float(502.37735f, 823.35016f),
				new Point2D.Float(498.04956f, 816.7953f),
				new Point2D.Float(494.57913f, 813.9598f),
				new Point2D.Float(492.7328f, 806.6638f),
				new Point2D.Float(487.4168f, 807.78357f),
				new Point2D.Float(482.55765f, 810.13086f),
				new Point2D.Float(475.96484f, 813.63495f),
				new Point2D.Float(480.85492f, 819.5865f),
				new Point2D.Float(482.7528f, 823.71136f),
				new Point2D.Float(486.27353f, 830.9594f),
				new Point2D.Float(479.19952f, 832.0713f),
				new Point2D.Float(475.2306f, 833.5922f),
				new Point2D.Float(469.68497f, 836.7071f),
				new Point2D.Float(468.77704f, 830.32196f),
				new Point2D.Float(466.1358f, 826.89056f),
				new Point2D.Float(466.61264f, 818.2764f),
				new Point2D.Float(461.63577f, 818.5693f),
				new Point2D.Float(458.07068f, 819.02155f),
				new Point2D.Float(454.49875f, 819.41693f),
				new Point2D.Float(450.9297f, 819.8358f),
				new Point2D.Float(450.73883f, 825.9399f),
				new Point2D.Float(450.54797f, 832.0439f),
				new Point2D.Float(450.35712f, 838.1479f),
				new Point2D.Float(445.5238f, 838.34375f),
				new Point2D.Float(440.69046f, 838.5396f),
				new Point2D.Float(435.85712f, 838.7355f),
				new Point2D.Float(435.85712f, 835.587f),
				new Point2D.Float(435.85712f, 832.4384f),
				new Point2D.Float(435.85712f, 829.28986f) };
		poly.moveTo(points[0].x, points[0].y);
		for (final Point2D.Float point : points) {
			poly.lineTo(point.x, point.y);
		}
		poly.closePath();
		final Rectangle2D bounds = poly.getBounds2D();
		AffineTransform m = new AffineTransform();
		// scale is added before translate, so each point is translated to the origin first and
		// then scaled; the left edge stays at 0 and the width shrinks to 80 percent.
		m.scale(0.8f, 1);
		m.translate(-bounds.getX(), -bounds.getY());
		poly.transform(m);
		return poly;
	}

	/**
	 * Shape for roll warnings, built once into the static rollPath. It is not closed, which fill
	 * handles by closing it implicitly, and its bounds are left where the points place them.
	 */
	private static Path2D.Float createRollPath() {
		final Path2D.Float poly = new Path2D.Float();
		final Point2D.Float[] points = { new Point2D.Float(10.807925f, 297.74808f),
				new Point2D.Float(-1.9961604f, 301.04044f),
				new Point2D.Float(2.1508012f, 290.46634f),
				new Point2D.Float(5.159606f, 282.04102f),
				new Point2D.Float(24.867046f, 210.22816f),
				new Point2D.Float(72.55873f, 147.46938f),
				new Point2D.Float(134.07262f, 106.02947f),
				new Point2D.Float(189.06534f, 68.05117f),
				new Point2D.Float(254.76814f, 46.93743f),
				new Point2D.Float(321.2741f, 42.63934f),
				new Point2D.Float(329.47974f, 41.379604f),
				new Point2D.Float(354.27533f, 43.399525f),
				new Point2D.Float(333.72507f, 36.61761f),
				new Point2D.Float(322.02948f, 27.764204f),
				new Point2D.Float(295.5855f, 30.343754f),
				new Point2D.Float(296.72086f, 11.70061f),
				new Point2D.Float(293.9286f, 1.002931f),
				new Point2D.Float(299.82907f, 3.0737994f),
				new Point2D.Float(306.878f, 6.992845f),
				new Point2D.Float(340.67084f, 21.458107f),
				new Point2D.Float(375.0722f, 34.581837f),
				new Point2D.Float(408.64423f, 49.497906f),
				new Point2D.Float(373.6161f, 68.48688f),
				new Point2D.Float(338.44046f, 87.36342f),
				new Point2D.Float(302.62393f, 104.79237f),
				new Point2D.Float(300.7859f, 99.96128f),
				new Point2D.Float(297.04733f, 86.649414f),
				new Point2D.Float(305.94702f, 84.82604f),
				new Point2D.Float(320.23172f, 76.78687f),
				new Point2D.Float(334.94037f, 69.54804f),
				new Point2D.Float(349.1619f, 61.393726f),
				new Point2D.Float(300.0375f, 61.211864f),
				new Point2D.Float(250.76437f, 69.760544f),
				new Point2D.Float(205.45816f, 89.09581f),
				new Point2D.Float(118.62501f, 124.7662f),
				new Point2D.Float(45.964725f, 199.44516f),
				new Point2D.Float(22.699415f, 291.57095f),
				new Point2D.Float(22.720316f, 299.77646f),
				new Point2D.Float(16.532751f, 297.71274f),
				new Point2D.Float(10.807925f, 297.74808f) };

		poly.moveTo(points[0].x, points[0].y);
		for (final Point2D.Float point : points) {
			poly.lineTo(point.x, point.y);
		}

		return poly;
	}

	/**
	 * Two closed subpaths in one path, so a single draw outlines both; the bounds are not moved to
	 * the origin.
	 */
	private static Path2D.Float createYawPath() {
		final Path2D.Float poly = new Path2D.Float();
		Point2D.Float[] points = { new Point2D.Float(21.301228f, 102.58997f),
				new Point2D.Float(14.622369f, 95.61589f),
				new Point2D.Float(7.4074345f, 89.02456f),
				new Point2D.Float(1.560607f, 81.33059f),
				new Point2D.Float(9.987705f, 70.78469f),
				new Point2D.Float(20.062029f, 61.604874f),
				new Point2D.Float(29.521355f, 51.977802f),
				new Point2D.Float(33.853493f, 48.686306f),
				new Point2D.Float(38.189632f, 41.749138f),
				new Point2D.Float(42.898643f, 40.930206f),
				new Point2D.Float(44.09511f, 47.981003f),
				new Point2D.Float(43.360462f, 55.215786f),
				new Point2D.Float(43.560608f, 62.34912f),
				new Point2D.Float(64.68809f, 62.483604f),
				new Point2D.Float(85.81403f, 59.302937f),
				new Point2D.Float(106.21234f, 53.901245f),
				new Point2D.Float(117.56727f, 50.728374f),
				new Point2D.Float(128.99898f, 45.835297f),
				new Point2D.Float(136.63498f, 36.482285f),
				new Point2D.Float(142.60095f, 30.79295f),
				new Point2D.Float(139.58476f, 44.753765f),
				new Point2D.Float(140.21844f, 48.287647f),
				new Point2D.Float(139.86458f, 57.06919f),
				new Point2D.Float(140.8417f, 67.11859f),
				new Point2D.Float(134.07909f, 73.940346f),
				new Point2D.Float(126.02983f, 83.922775f),
				new Point2D.Float(113.9664f, 89.28131f),
				new Point2D.Float(101.86608f, 92.546906f),
				new Point2D.Float(82.90896f, 98.14205f),
				new Point2D.Float(63.19891f, 100.23304f),
				new Point2D.Float(43.560608f, 101.72328f),
				new Point2D.Float(43.369244f, 108.41393f),
				new Point2D.Float(44.07906f, 115.20784f),
				new Point2D.Float(42.89081f, 121.80994f),
				new Point2D.Float(38.017994f, 120.72083f),
				new Point2D.Float(33.56704f, 113.68744f),
				new Point2D.Float(29.065517f, 110.26208f),
				new Point2D.Float(26.459894f, 107.72252f),
				new Point2D.Float(23.872946f, 105.16384f),
				new Point2D.Float(21.301228f, 102.58997f) };

		poly.moveTo(points[0].x, points[0].y);
		for (final Point2D.Float point : points) {
			poly.lineTo(point.x, point.y);
		}
		poly.closePath();

		points = new Point2D.Float[] { new Point2D.Float(120.50489f, 34.770123f),
				new Point2D.Float(109.71223f, 26.910168f),
				new Point2D.Float(96.50135f, 23.566114f),
				new Point2D.Float(83.56061f, 21.207321f),
				new Point2D.Float(83.56061f, 14.178891f),
				new Point2D.Float(83.56061f, 7.150461f),
				new Point2D.Float(83.56061f, 0.12203127f),
				new Point2D.Float(98.72955f, 2.0571253f),
				new Point2D.Float(114.00012f, 6.2121434f),
				new Point2D.Float(126.90044f, 14.635636f),
				new Point2D.Float(132.95728f, 18.25391f),
				new Point2D.Float(134.56738f, 27.246714f),
				new Point2D.Float(130.32935f, 32.776646f),
				new Point2D.Float(127.70526f, 36.669395f),
				new Point2D.Float(124.24263f, 38.902897f),
				new Point2D.Float(120.50489f, 34.770123f) };
		poly.moveTo(points[0].x, points[0].y);
		for (final Point2D.Float point : points) {
			poly.lineTo(point.x, point.y);
		}
		poly.closePath();
		return poly;
	}

	/**
	 * Two closed outlines in one path, drawn by drawIcaoArrows once for each position warning
	 * among TOO_EAST, TOO_WEST, TOO_SOUTH and TOO_NORTH.
	 */
	private static Path2D.Float createMovePath() {
		final Path2D.Float poly = new Path2D.Float();
		Point2D.Float[] points = { new Point2D.Float(90.98556f, 105.74811f),
				new Point2D.Float(90.89331f, 100.83144f),
				new Point2D.Float(90.80107f, 95.91478f),
				new Point2D.Float(90.708824f, 90.99811f),
				new Point2D.Float(60.54216f, 90.82465f),
				new Point2D.Float(30.375492f, 90.65119f),
				new Point2D.Float(0.20882478f, 90.47773f),
				new Point2D.Float(0.20882478f, 70.49132f),
				new Point2D.Float(0.20882478f, 50.504906f),
				new Point2D.Float(0.20882478f, 30.518492f),
				new Point2D.Float(30.375492f, 30.345032f),
				new Point2D.Float(60.54216f, 30.171572f),
				new Point2D.Float(90.708824f, 29.998112f),
				new Point2D.Float(91.04216f, 20.116364f),
				new Point2D.Float(91.375496f, 10.234618f),
				new Point2D.Float(91.708824f, 0.3528713f),
				new Point2D.Float(121.86204f, 20.160297f),
				new Point2D.Float(152.35889f, 39.459496f),
				new Point2D.Float(182.06471f, 59.93617f),
				new Point2D.Float(180.1838f, 64.456894f),
				new Point2D.Float(170.51743f, 68.317665f),
				new Point2D.Float(165.37398f, 72.50078f),
				new Point2D.Float(140.85374f, 88.589165f),
				new Point2D.Float(116.44287f, 104.85865f),
				new Point2D.Float(91.63466f, 120.49811f),
				new Point2D.Float(91.07395f, 115.61178f),
				new Point2D.Float(91.15171f, 110.6599f),
				new Point2D.Float(90.98556f, 105.74811f) };

		poly.moveTo(points[0].x, points[0].y);
		for (final Point2D.Float point : points) {
			poly.lineTo(point.x, point.y);
		}
		poly.closePath();

		points = new Point2D.Float[] { new Point2D.Float(136.97202f, 88.99811f),
				new Point2D.Float(150.74577f, 79.76603f),
				new Point2D.Float(165.06837f, 71.25446f),
				new Point2D.Float(178.13792f, 61.028954f),
				new Point2D.Float(176.51483f, 55.95456f),
				new Point2D.Float(166.77605f, 52.673275f),
				new Point2D.Float(161.80061f, 48.4075f),
				new Point2D.Float(138.80148f, 33.357216f),
				new Point2D.Float(115.89927f, 18.146482f),
				new Point2D.Float(92.64277f, 3.4981112f),
				new Point2D.Float(91.89825f, 12.802028f),
				new Point2D.Float(92.31925f, 22.166338f),
				new Point2D.Float(92.208824f, 31.498112f),
				new Point2D.Float(62.208824f, 31.498112f),
				new Point2D.Float(32.208824f, 31.498112f),
				new Point2D.Float(2.2088249f, 31.498112f),
				new Point2D.Float(2.2088249f, 50.831444f),
				new Point2D.Float(2.2088249f, 70.16478f),
				new Point2D.Float(2.2088249f, 89.49811f),
				new Point2D.Float(32.208824f, 89.49811f),
				new Point2D.Float(62.208824f, 89.49811f),
				new Point2D.Float(92.208824f, 89.49811f),
				new Point2D.Float(92.43426f, 98.76862f),
				new Point2D.Float(91.588165f, 108.17654f),
				new Point2D.Float(93.06032f, 117.33144f),
				new Point2D.Float(107.78682f, 108.02825f),
				new Point2D.Float(122.34975f, 98.46438f),
				new Point2D.Float(136.97202f, 88.99811f) };
		poly.moveTo(points[0].x, points[0].y);
		for (final Point2D.Float point : points) {
			poly.lineTo(point.x, point.y);
		}
		poly.closePath();
		return poly;
	}

	/**
	 * Four closed subpaths combined into one path, drawn as outlines for PITCH_UP and PITCH_DOWN.
	 */
	private static Path2D.Float createPitchPath() {
		final Path2D.Float poly = new Path2D.Float();
		Point2D.Float[] points = { new Point2D.Float(92.6375f, 45.644318f),
				new Point2D.Float(89.836365f, 45.747574f),
				new Point2D.Float(87.035225f, 45.850826f),
				new Point2D.Float(84.23409f, 45.95408f),
				new Point2D.Float(83.05666f, 72.99457f),
				new Point2D.Float(80.288414f, 100.28025f),
				new Point2D.Float(72.15498f, 126.19936f),
				new Point2D.Float(69.05075f, 134.22218f),
				new Point2D.Float(64.07687f, 141.46748f),
				new Point2D.Float(57.957294f, 147.49046f),
				new Point2D.Float(50.7204f, 151.3093f),
				new Point2D.Float(42.237347f, 149.18558f),
				new Point2D.Float(34.413094f, 149.68044f),
				new Point2D.Float(29.901903f, 150.65881f),
				new Point2D.Float(27.710167f, 146.69833f),
				new Point2D.Float(32.262634f, 144.3016f),
				new Point2D.Float(41.58134f, 132.57565f),
				new Point2D.Float(43.74394f, 117.19692f),
				new Point2D.Float(46.654507f, 102.94613f),
				new Point2D.Float(49.90055f, 84.13288f),
				new Point2D.Float(51.28438f, 65.03322f),
				new Point2D.Float(51.439995f, 45.95408f),
				new Point2D.Float(46.13497f, 45.08757f),
				new Point2D.Float(37.815334f, 47.04889f),
				new Point2D.Float(34.47293f, 43.696503f),
				new Point2D.Float(36.94498f, 37.056664f),
				new Point2D.Float(42.555046f, 32.192593f),
				new Point2D.Float(46.29016f, 26.262503f),
				new Point2D.Float(53.091377f, 17.236637f),
				new Point2D.Float(59.679325f, 8.00144f),
				new Point2D.Float(67.44229f, -0.2415706f),
				new Point2D.Float(78.95475f, 12.299236f),
				new Point2D.Float(88.48152f, 26.47947f),
				new Point2D.Float(98.73355f, 40.012634f),
				new Point2D.Float(103.57105f, 46.093395f),
				new Point2D.Float(97.11029f, 45.350616f),
				new Point2D.Float(92.6375f, 45.644318f) };

		poly.moveTo(points[0].x, points[0].y);
		for (final Point2D.Float point : points) {
			poly.lineTo(point.x, point.y);
		}
		poly.closePath();

		points = new Point2D.Float[] { new Point2D.Float(51.237595f, 22.85969f),
				new Point2D.Float(45.84112f, 30.014341f),
				new Point2D.Float(40.444653f, 37.168995f),
				new Point2D.Float(35.048183f, 44.32365f),
				new Point2D.Float(40.922054f, 44.32365f),
				new Point2D.Float(46.79592f, 44.32365f),
				new Point2D.Float(52.669792f, 44.32365f),
				new Point2D.Float(52.83598f, 72.34193f),
				new Point2D.Float(49.880497f, 100.50852f),
				new Point2D.Float(42.74851f, 127.63154f),
				new Point2D.Float(40.33631f, 135.53069f),
				new Point2D.Float(36.86484f, 143.66489f),
				new Point2D.Float(30.123882f, 148.83096f),
				new Point2D.Float(38.42277f, 148.13147f),
				new Point2D.Float(47.108788f, 149.2791f),
				new Point2D.Float(55.112762f, 146.76826f),
				new Point2D.Float(65.590256f, 140.51646f),
				new Point2D.Float(69.42441f, 128.007f),
				new Point2D.Float(73.061264f, 117.10324f),
				new Point2D.Float(80.09143f, 93.498566f),
				new Point2D.Float(81.739044f, 68.77288f),
				new Point2D.Float(83.283394f, 44.32365f),
				new Point2D.Float(88.79093f, 44.32365f),
				new Point2D.Float(94.29846f, 44.32365f),
				new Point2D.Float(99.80599f, 44.32365f),
				new Point2D.Float(89.013084f, 30.014334f),
				new Point2D.Float(78.22011f, 15.705065f),
				new Point2D.Float(67.42719f, 1.3957494f),
				new Point2D.Float(62.03068f, 8.550413f),
				new Point2D.Float(56.6341f, 15.705025f),
				new Point2D.Float(51.237595f, 22.85969f) };
		poly.moveTo(points[0].x, points[0].y);
		for (final Point2D.Float point : points) {
			poly.lineTo(point.x, point.y);
		}
		poly.closePath();

		points = new Point2D.Float[] { new Point2D.Float(28.487453f, 138.88467f),
				new Point2D.Float(23.575699f, 146.76073f),
				new Point2D.Float(12.707761f, 140.9363f),
				new Point2D.Float(11.232665f, 133.36272f),
				new Point2D.Float(4.985079f, 120.51548f),
				new Point2D.Float(2.5468593f, 106.16259f),
				new Point2D.Float(1.0057137f, 92.09968f),
				new Point2D.Float(3.5952826f, 86.096214f),
				new Point2D.Float(13.006677f, 89.178535f),
				new Point2D.Float(17.898811f, 90.08554f),
				new Point2D.Float(20.901598f, 95.65168f),
				new Point2D.Float(19.573599f, 102.64764f),
				new Point2D.Float(22.067122f, 108.59295f),
				new Point2D.Float(24.037722f, 116.9629f),
				new Point2D.Float(27.28811f, 124.97652f),
				new Point2D.Float(31.131275f, 132.62782f),
				new Point2D.Float(31.56646f, 135.046f),
				new Point2D.Float(29.852112f, 137.10207f),
				new Point2D.Float(28.487453f, 138.88467f) };
		poly.moveTo(points[0].x, points[0].y);
		for (final Point2D.Float point : points) {
			poly.lineTo(point.x, point.y);
		}
		poly.closePath();

		points = new Point2D.Float[] { new Point2D.Float(27.198982f, 128.45596f),
				new Point2D.Float(21.051783f, 117.37429f),
				new Point2D.Float(20.030363f, 104.49296f),
				new Point2D.Float(17.04449f, 92.4442f),
				new Point2D.Float(13.378432f, 89.056335f),
				new Point2D.Float(6.4484577f, 90.32566f),
				new Point2D.Float(2.192227f, 91.27597f),
				new Point2D.Float(4.294676f, 106.93357f),
				new Point2D.Float(7.0325837f, 123.16709f),
				new Point2D.Float(15.09949f, 137.0317f),
				new Point2D.Float(18.840248f, 144.12428f),
				new Point2D.Float(31.058067f, 139.62808f),
				new Point2D.Float(29.035872f, 132.20932f),
				new Point2D.Float(28.545292f, 130.9009f),
				new Point2D.Float(27.831945f, 129.69624f),
				new Point2D.Float(27.198982f, 128.45596f) };
		poly.moveTo(points[0].x, points[0].y);
		for (final Point2D.Float point : points) {
			poly.lineTo(point.x, point.y);
		}
		poly.closePath();

		return poly;
	}

	/**
	 * Draws up to four groups of shapes for one face's warnings, each scaled so its width is a
	 * fifth of the face box; a 200 pixel box gives 40 pixel shapes. Every group saves the graphics
	 * transform, builds its own placement and restores it, so groups do not affect one another or
	 * the caller. Paint and stroke set here stay on g2d, which is why paintComponent resets colour
	 * and stroke after the call.
	 */
	private void drawIcaoArrows(Graphics2D g2d, EnumSet<NICAOWarning> warnings, Rectangle rect, double yaw) {
		if ((warnings.isEmpty() == true) || (isShowIcaoArrows() == false))
			return;

		g2d.setPaint(icaoArrowsColor);
		g2d.setStroke(icaoArrowsStroke);

		if (warnings.contains(NICAOWarning.ROLL_LEFT) || warnings.contains(NICAOWarning.ROLL_RIGHT)) {

			// Clone of the shared static path, because the scaling below changes the path object
			// in place.
			final Path2D.Float rp = (Path2D.Float) rollPath.clone();

			final Rectangle bounds = rp.getBounds();
			// Scale that makes the shape one fifth as wide as the box.
			final double scale = (rect.getWidth() / 5) / bounds.getWidth();

			final AffineTransform restore = g2d.getTransform();
			final AffineTransform transform = g2d.getTransform();

			transform.translate(rect.x, rect.y);
			// ROLL_LEFT mirrors the frame about the box centre, moving the shape to the opposite
			// side; ROLL_RIGHT keeps it unflipped. When both are present, the mirrored form is
			// drawn once.
			if (warnings.contains(NICAOWarning.ROLL_LEFT)) {
				transform.translate(rect.getWidth() / 2, rect.getHeight() / 2);
				transform.scale(-1.0, 1.0);
				transform.translate(-rect.getWidth() / 2, -rect.getHeight() / 2);
			}

			// Shifts the shape left and up by half its scaled size, relative to the box's top-left
			// corner, or the top-right one when mirrored.
			transform.translate((-bounds.getWidth() / 2) * scale, -bounds.getHeight() / 2 * scale);
			g2d.setTransform(transform);

			AffineTransform af = new AffineTransform();
			af.scale(scale, scale);
			rp.transform(af);

			g2d.fill(rp);

			g2d.setTransform(restore);
		}

		// Drawn when YAW_LEFT comes without TOO_EAST, YAW_RIGHT without TOO_WEST, or either yaw
		// warning comes with TOO_NEAR. For example, YAW_LEFT with TOO_EAST and no TOO_NEAR draws
		// no yaw shape, leaving that side to the move shape.
		if ((warnings.contains(NICAOWarning.YAW_LEFT) == true || warnings.contains(NICAOWarning.YAW_RIGHT) == true) &&
				((warnings.contains(NICAOWarning.YAW_LEFT) && !warnings.contains(NICAOWarning.TOO_EAST)) ||
				(warnings.contains(NICAOWarning.YAW_RIGHT) && !warnings.contains(NICAOWarning.TOO_WEST)) ||
				(warnings.contains(NICAOWarning.TOO_NEAR)))) {
			final Path2D.Float yp = (Path2D.Float) yawPath.clone();

			Rectangle bounds = yp.getBounds();
			final double scale = (rect.getWidth() / 5) / bounds.getWidth();
			// Half of (x + width) and of (y + height) of the bounds, scaled; subtracted below to
			// pull the shape back from the point it is placed against.
			final double centerX = (bounds.x + bounds.width) / 2f * scale;
			final double centerY = (bounds.y + bounds.height) / 2f * scale;

			// Pushes the shape by the face's yaw at a fifth of the box width per 45 degrees, so a
			// 200 pixel box and yaw 22.5 give 20 pixels.
			double offset = ((rect.getWidth() / 5) * yaw / 45);

			AffineTransform restore = g2d.getTransform();
			AffineTransform at = g2d.getTransform();
			at.translate(rect.x, rect.y);
			// YAW_RIGHT mirrors about the box centre and negates the offset, so the shape moves to
			// the left side while the yaw push keeps the same on-screen direction as in the
			// unmirrored case.
			if (warnings.contains(NICAOWarning.YAW_RIGHT)) {
				at.translate(rect.getWidth() / 2, rect.getHeight() / 2);
				at.scale(-1.0, 1.0);
				at.translate(-rect.getWidth() / 2, -rect.getHeight() / 2);
				offset *= -1;
			}

			// Places the shape near the box's right edge, less the yaw offset, with its vertical
			// position about the middle of the box.
			at.translate(rect.width - centerX - offset, rect.height / 2f - centerY);
			g2d.setTransform(at);

			// 5 times less then width
			AffineTransform m = new AffineTransform();
			m.scale(scale, scale);
			yp.transform(m);

			g2d.draw(yp);
			g2d.setTransform(restore);
		}

		// Each of TOO_EAST, TOO_WEST, TOO_SOUTH and TOO_NORTH draws its own copy of the move
		// shape, so two position warnings give two shapes.
		if (warnings.contains(NICAOWarning.TOO_SOUTH) || warnings.contains(NICAOWarning.TOO_NORTH) ||
				warnings.contains(NICAOWarning.TOO_EAST) || warnings.contains(NICAOWarning.TOO_WEST)) {

			final Path2D.Float mp = (Path2D.Float) movePath.clone();

			final Rectangle bounds = mp.getBounds();
			final double scale = (rect.getWidth() / 5) / bounds.getWidth();
			final double centerX = (bounds.getX() + bounds.getWidth()) / 2 * scale;
			final double centerY = (bounds.getY() + bounds.getHeight()) / 2 * scale;
			// Unlike the other groups, the path is scaled before any graphics transform is set, so
			// all four copies share one scaled path.
			AffineTransform m = new AffineTransform();
			m.scale(scale, scale);
			mp.transform(m);

			AffineTransform restore = g2d.getTransform();

			final AffineTransform gm = g2d.getTransform();
			final double cx = rect.getWidth() / 2;
			final double cy = rect.getHeight() / 2;
			gm.translate(rect.x, rect.y);
			g2d.setTransform(gm);

			// TOO_EAST places the shape 5 pixels past the box's right edge; with YAW_LEFT it is
			// pulled back by the same yaw-based offset that the yaw shape uses.
			if (warnings.contains(NICAOWarning.TOO_EAST)) {
				double offset = warnings.contains(NICAOWarning.YAW_LEFT) ?
						((rect.getWidth() / 5) * yaw / 45) :
						0;
				final double dx = rect.getWidth() + 5 - offset;
				final double dy = cy - centerY;
				// Translating and then translating back leaves g2d as it was before this direction
				// was drawn.
				g2d.translate(dx, dy);
				g2d.draw(mp);
				g2d.translate(-dx, -dy);
			}

			// TOO_WEST mirrors about the box centre and reuses the same placement, so the shape
			// lands 5 pixels left of the box and points the other way. The offset is added here
			// because, in the mirrored frame, adding moves it in the same screen direction as
			// subtracting does for TOO_EAST.
			if (warnings.contains(NICAOWarning.TOO_WEST)) {
				double offset = warnings.contains(NICAOWarning.YAW_RIGHT) ?
						((rect.getWidth() / 5) * yaw / 45) :
						0;
				AffineTransform r = g2d.getTransform();
				final AffineTransform m2 = g2d.getTransform();
				m2.translate(cx, cy);
				m2.scale(-1.0, 1.0);
				m2.translate(-cx, -cy);
				m2.translate(rect.getWidth() + 5 + offset, rect.getHeight() / 2 - centerY);
				g2d.setTransform(m2);
				g2d.draw(mp);
				g2d.setTransform(r);
			}

			// TOO_SOUTH turns the frame a quarter turn about the box centre, so the placement
			// along the shape's own x axis runs vertically, using the box height for the distance
			// and half the width for the cross offset.
			if (warnings.contains(NICAOWarning.TOO_SOUTH)) {
				AffineTransform r = g2d.getTransform();
				final AffineTransform m2 = g2d.getTransform();
				m2.rotate(Math.toRadians(-90), cx, cy);
				m2.translate(rect.getHeight() + 5, rect.getWidth() / 2 - centerY);
				g2d.setTransform(m2);
				g2d.draw(mp);
				g2d.setTransform(r);
			}

			// TOO_NORTH flips vertically about the centre before the same quarter turn, which puts
			// the shape on the opposite vertical side from TOO_SOUTH.
			if (warnings.contains(NICAOWarning.TOO_NORTH)) {
				AffineTransform r = g2d.getTransform();
				final AffineTransform m2 = g2d.getTransform();
				m2.translate(cx, cy);
				m2.scale(1.0, -1.0);
				m2.translate(-cx, -cy);
				m2.rotate(Math.toRadians(-90), cx, cy);
				m2.translate(rect.getHeight() + 5, rect.getWidth() / 2 - centerY);
				g2d.setTransform(m2);
				g2d.draw(mp);
				g2d.setTransform(r);
			}

			g2d.setTransform(restore);
		}

		// Same rule as the yaw group: PITCH_DOWN without TOO_SOUTH, PITCH_UP without TOO_NORTH, or
		// either pitch warning together with TOO_NEAR.
		if ((warnings.contains(NICAOWarning.PITCH_DOWN) || warnings.contains(NICAOWarning.PITCH_UP)) &&
				((warnings.contains(NICAOWarning.PITCH_DOWN) && !warnings.contains(NICAOWarning.TOO_SOUTH)) ||
				(warnings.contains(NICAOWarning.PITCH_UP) && !warnings.contains(NICAOWarning.TOO_NORTH)) ||
				(warnings.contains(NICAOWarning.TOO_NEAR)))) {

			final double cx = rect.getWidth() / 2;
			final double cy = rect.getHeight() / 2;
			AffineTransform restore = g2d.getTransform();
			AffineTransform at = g2d.getTransform();
			at.translate(rect.x, rect.y);

			Path2D.Float pp = (Path2D.Float) pitchPath.clone();

			Rectangle bounds = pp.getBounds();
			final double scale = (rect.getWidth() / 5) / bounds.getWidth();
			final double centerX = (bounds.x + bounds.width) / 2f * scale;
			final double centerY = (bounds.y + bounds.height) / 2f * scale;

			// PITCH_UP flips the frame vertically about the box centre, moving the shape from the
			// top edge to the bottom; when both pitch warnings are present, this flipped form is
			// drawn.
			if (warnings.contains(NICAOWarning.PITCH_UP)) {
				at.translate(cx, cy);
				at.scale(1.0, -1.0);
				at.translate(-cx, -cy);
			}

			// Centres the shape horizontally on the box and raises it by centerY, so in the
			// unflipped case it sits on the top edge.
			at.translate(cx - centerX, -centerY);
			g2d.setTransform(at);

			// 5 times less then width
			AffineTransform m = new AffineTransform();
			m.scale(scale, scale);
			pp.transform(m);

			g2d.draw(pp);
			g2d.setTransform(restore);
		}
	}

	/**
	 * Paints into a copy of g, so the transform that prepareGraphics installs from the image's
	 * transform applies to this component's painting but not to the caller's Graphics; the copy is
	 * disposed afterwards.
	 */
	@Override
	public void paint(Graphics g) {
		final Graphics2D g2d = (Graphics2D) g.create();
		prepareGraphics(g2d, image.getTransform());
		super.paint(g2d);
		g2d.dispose();
	}

	/**
	 * Changes m in place and returns it, adding a horizontal mirror about the vertical line
	 * through the rectangle's centre. Example: x 100 and width 50 give centre 125, so x 110 maps
	 * to 140.
	 */
	private AffineTransform MirrorAtCenter(AffineTransform m, Rectangle rect) {
		float cx = rect.x + rect.width / 2f;
		float cy = rect.y + rect.height / 2f;
		m.translate(cx, cy);
		m.scale(-1.0, 1.0);
		m.translate(-cx, -cy);
		return m;
	}

	/**
	 * Looks up text for the four known genders; any other constant falls back to its enum name.
	 */
	protected String getGenderString(NGender value) {
		switch (value) {
		case UNSPECIFIED:
			return getString(KEY_GENDER_UNSPECIFIED);
		case MALE:
			return getString(KEY_GENDER_MALE);
		case FEMALE:
			return getString(KEY_GENDER_FEMALE);
		case UNKNOWN:
			return getString(KEY_GENDER_UNKNOWN);
		default:
			return value.toString();
		}
	}

	/**
	 * Draws the image, then the overlays for each face object, in the coordinates set up by the
	 * transform that paint installed. When no face is set, nothing is drawn over the background.
	 * Each iteration saves the transform as oldTransform and returns to it before the next object.
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (face != null) {
			final Graphics2D g2d = (Graphics2D) g;
			// Every label below is measured and drawn with this 17 point font.
			g2d.setFont(g2d.getFont().deriveFont(17f));

			// Mirroring is applied once, for both the image and the overlays. With the
			// odd-quadrant rotation flag the flip is on y and uses the image height; otherwise it
			// is on x and uses the image width. An empty image gives a shift of 0.
			if (isMirrorHorizontally()) {
				if (image.isOddQuadrantRotate()) {
					g2d.translate(0, (!image.isEmpty()) ? image.getImage().getHeight(this) : 0);
					g2d.scale(1, -1);
				} else {
					g2d.translate((!image.isEmpty()) ? image.getImage().getWidth(this) : 0, 0);
					g2d.scale(-1, 1);
				}
			}

			if (!image.isEmpty()) {
				g2d.drawImage(image.getImage(), 0, 0, image.getImage().getWidth(this), image.getImage()
						.getHeight(this), null);
			}

			// The object index i also selects the face id drawn for that object.
			NLAttributes[] attributesArray = face.getObjects().toArray();
			for (int i = 0; i < attributesArray.length; i++) {
				NLAttributes attributes = attributesArray[i];
				AffineTransform oldTransform = g2d.getTransform();
				Rectangle rect = attributes.getBoundingRect();
				// Rotates by the face's roll around the box centre; (x*2 + width)/2f equals x +
				// width/2 kept as a float, so x 100 and width 51 give 125.5.
				if (isRotateFaceRectangle()) {
					AffineTransform transform = (AffineTransform) oldTransform.clone();
					transform.rotate(Math.toRadians(attributes.getRoll()), (rect.x * 2 + rect.width) / 2f,
							(rect.y * 2 + rect.height) / 2f);
					g2d.setTransform(transform);
				}

				// The token rectangle is placed from oldTransform rather than the rotated
				// transform, then turned by roll about its own centre and mirrored if needed; the
				// face transform is restored afterwards. Its centre uses integer division, so x
				// 100 and width 51 give 125.
				if (isShowTokenImageRectangle()) {
					Rectangle tokenRect = attributes.getTokenImageRect();
					if (!tokenRect.isEmpty()) {
						AffineTransform transform = g2d.getTransform();
						g2d.setTransform(oldTransform);
						AffineTransform m = g2d.getTransform();
						m.rotate(Math.toRadians(attributes.getRoll()), tokenRect.x + tokenRect.width / 2, tokenRect.y
								+ tokenRect.height / 2);
						if (isMirrorHorizontally()) {
							m = MirrorAtCenter(m, tokenRect);
						}
						g2d.setTransform(m);
						g2d.setColor(getTokenImageRectangleColor());
						g2d.setStroke(tokenImageRectangleStroke);
						g2d.drawRect(tokenRect.x, tokenRect.y, tokenRect.width, tokenRect.height);
						g2d.setTransform(transform);
					}
				}

				// Every overlay below needs a non-empty bounding rectangle; an empty one skips the
				// labels, shapes and feature points for this object.
				if (!rect.isEmpty()) {
					g2d.setColor(getFaceRectangleColor());
					g2d.setStroke(new BasicStroke(getFaceRectangleWidth()));

					if (isShowFaceRectangle()) {
						// The box is drawn as a five-point polygon whose extra point on a side
						// edge bends outward with yaw, by (width / 5) * yaw / 45 with integer
						// width / 5. Width 100 and yaw -45 put a point 20 pixels right of the
						// right edge, between the right corners; yaw 45 puts one 20 pixels left of
						// the left edge, after the bottom-left corner. Yaw 0 leaves it on the left
						// edge, which gives a plain rectangle.
						List<Point> points = new ArrayList<Point>();
						points.add(new Point(rect.x, rect.y));
						points.add(new Point(rect.x + rect.width, rect.y));
						points.add(new Point(rect.x + rect.width, rect.y + rect.height));
						points.add(new Point(rect.x, rect.y + rect.height));
						if (attributes.getYaw() < 0.0f) {
							points.add(
									2,
									new Point((int) (rect.x + rect.width - ((rect.width / 5) * attributes.getYaw() / 45.0f)),
											rect.y + rect.height / 2));
						} else {
							points.add(new Point((int) (rect.x - ((rect.width / 5) * attributes.getYaw() / 45.0f)), rect.y +
									rect.height / 2));
						}
						Polygon polygon = new Polygon();
						for (Point point : points) {
							polygon.addPoint(point.x, point.y);
						}
						g2d.drawPolygon(polygon);
					}
					// A second mirror about the box centre, on top of the whole-image mirror, puts
					// the text below back into reading direction and keeps each label at the same
					// place relative to the box as without mirroring.
					if (isMirrorHorizontally()) {
						AffineTransform transform = MirrorAtCenter(g2d.getTransform(), attributes.getBoundingRect());
						g2d.setTransform(transform);
					}

					EnumSet<NLivenessAction> action = attributes.getLivenessAction();

					// Detection confidence goes 20 pixels below the box's bottom-left corner. It
					// is left out while a liveness action is pending, because the prompt uses that
					// space, and & 0xff prints the byte as unsigned.
					if (isShowFaceConfidence() && action.isEmpty() && isConfidenceOk(attributes.getDetectionConfidence())) {
						g2d.drawString(DECIMAL_FORMATTER.format(attributes.getDetectionConfidence() & 0xff), rect.x,
								rect.y + rect.height + 20);
					}

					// Quality is right-aligned with the box's right edge by subtracting the width
					// of its text.
					if (isShowFaceQuality() && action.isEmpty() && isQualityeOk(attributes.getQuality())) {
						FontMetrics fm = g2d.getFontMetrics();
						int sz = fm.stringWidth(DECIMAL_FORMATTER.format(attributes.getQuality() & 0xff));
						g2d.drawString(DECIMAL_FORMATTER.format(attributes.getQuality() & 0xff), rect.x + rect.width
								- sz, rect.y + rect.height + 20);
					}

					final boolean rotation = action.contains(NLivenessAction.ROTATE_YAW);
					final boolean blink = action.contains(NLivenessAction.BLINK);
					final boolean keepStill = action.contains(NLivenessAction.KEEP_STILL);
					final boolean keepRotating = action.contains(NLivenessAction.KEEP_ROTATING_YAW);
					final boolean toCenter = action.contains(NLivenessAction.TURN_TO_CENTER);
					final boolean left = action.contains(NLivenessAction.TURN_LEFT);
					final boolean right = action.contains(NLivenessAction.TURN_RIGHT);
					final boolean up = action.contains(NLivenessAction.TURN_UP);
					final boolean down = action.contains(NLivenessAction.TURN_DOWN);
					// The score is added only when none of these nine actions is set, meaning the
					// action set holds only other actions.
					final boolean showScore = !(rotation || blink || keepStill || keepRotating || toCenter || left || right || up || down);
					if (action.isEmpty() == false) {
						byte score = attributes.getLivenessScore();
						String text = new String();
						// A single prompt is shown, chosen in this order: blink, target rotation,
						// keep still, side to side, centre, left, right, up, down.
						if (blink) {
							text = getString(KEY_PLEASE_BLINK);
						} else if (rotation) {
							text = getString(KEY_TURN_FACE_ON_TARGET);
						} else if (keepStill) {
							text = getString(KEY_KEEP_STILL);
						} else if (keepRotating) {
							text = getString(KEY_TURN_FACE_SIDE_TO_SIDE);
						} else if (toCenter) {
							text = getString(KEY_TURN_FACE_TO_CENTER);
						} else if (left) {
							text = getString(KEY_TURN_FACE_LEFT);
						} else if (right) {
							text = getString(KEY_TURN_FACE_RIGHT);
						} else if (up) {
							text = getString(KEY_TURN_FACE_UP);
						} else if (down) {
							text = getString(KEY_TURN_FACE_DOWN);
						}
						// When no named action matched, text is still empty at this point, so the
						// drawn line starts with the separator followed by the score.
						if (showScore && score <= 100) {
							text += getString(KEY_SEPARATOR) + " " + getString(KEY_SCORE_FORMAT, score);
						}
						g2d.setColor(getLivenessItemsColor());
						FontMetrics fm = g2d.getFontMetrics();
						// Centred under the box, with its baseline one font height plus 2 pixels
						// below the bottom edge.
						float fx = rect.x + (rect.width - fm.stringWidth(text)) / 2f;
						float fy = rect.y + rect.height + 2 + fm.getHeight();
						g2d.drawString(text, fx, fy);
					}

					g2d.setColor(getFaceRectangleColor());
					// Builds one label that joins gender, age, expression and detected properties
					// with the separator. Each item needs a passing confidence, except age, which
					// needs a value under 254, and a separator is added only when something is
					// already present.
					if (isShowGender() || isShowExpression() || isShowProperties() || isShowAge()) {
						String separator = getString(KEY_SEPARATOR) + " ";
						StringBuilder builder = new StringBuilder(32);
						if (isShowGender() && (isConfidenceOk(attributes.getGenderConfidence()))) {
							builder.append(getGenderString(attributes.getGender()));
							if (isShowGenderConfidence()) {
								builder.append(getString(KEY_PERCENT_FORMAT, attributes.getGenderConfidence()));
							}
						}
						if (isShowAge() && (attributes.getAge() < 254)) {
							if (builder.length() > 0) {
								builder.append(separator);
							}
							builder.append(getString(KEY_AGE_FORMAT, attributes.getAge()));
						}
						if (isShowExpression() && (isConfidenceOk(attributes.getExpressionConfidence())) &&
								(isExpressionOk(attributes.getExpression()))) {
							if (builder.length() > 0) {
								builder.append(separator);
							}
							// Appends the expression constant's own text rather than a string
							// looked up by key.
							builder.append(attributes.getExpression());
							if (isShowExpressionConfidence()) {
								builder.append(getString(KEY_PERCENT_FORMAT, attributes.getExpressionConfidence()));
							}
						}
						if (isShowProperties()) {
							if ((isConfidenceOk(attributes.getGlassesConfidence())) &&
									(attributes.getProperties().contains(NLProperty.GLASSES))) {
								if (builder.length() > 0) {
									builder.append(separator);
								}
								builder.append(getString(KEY_GLASSES));
								if (isShowPropertiesConfidence()) {
									builder.append(getString(KEY_PERCENT_FORMAT, attributes.getGlassesConfidence()));
								}
							}
							if ((isConfidenceOk(attributes.getMouthOpenConfidence())) &&
									(attributes.getProperties().contains(NLProperty.MOUTH_OPEN))) {
								if (builder.length() > 0) {
									builder.append(separator);
								}
								builder.append(getString(KEY_MOUTH_OPEN));
								if (isShowPropertiesConfidence()) {
									builder.append(getString(KEY_PERCENT_FORMAT, attributes.getMouthOpenConfidence()));
								}
							}
							if ((isConfidenceOk(attributes.getBlinkConfidence())) &&
									(attributes.getProperties().contains(NLProperty.BLINK))) {
								if (builder.length() > 0) {
									builder.append(separator);
								}
								builder.append(getString(KEY_BLINK));
								if (isShowPropertiesConfidence()) {
									builder.append(getString(KEY_PERCENT_FORMAT, attributes.getBlinkConfidence()));
								}
							}
							if ((isConfidenceOk(attributes.getDarkGlassesConfidence())) &&
									(attributes.getProperties().contains(NLProperty.DARK_GLASSES))) {
								if (builder.length() > 0) {
									builder.append(separator);
								}
								builder.append(getString(KEY_DARK_GLASSES));
								if (isShowPropertiesConfidence()) {
									builder.append(getString(KEY_PERCENT_FORMAT, attributes.getDarkGlassesConfidence()));
								}
							}
							if ((isConfidenceOk(attributes.getBeardConfidence())) &&
									(attributes.getProperties().contains(NLProperty.BEARD))) {
								if (builder.length() > 0) {
									builder.append(separator);
								}
								builder.append(getString(KEY_BEARD));
								if (isShowPropertiesConfidence()) {
									builder.append(getString(KEY_PERCENT_FORMAT, attributes.getBeardConfidence()));
								}
							}
							if ((isConfidenceOk(attributes.getMustacheConfidence())) &&
									(attributes.getProperties().contains(NLProperty.MOUSTACHE))) {
								if (builder.length() > 0) {
									builder.append(separator);
								}
								builder.append(getString(KEY_MUSTACHE));
								if (isShowPropertiesConfidence()) {
									builder.append(getString(KEY_PERCENT_FORMAT, attributes.getMustacheConfidence()));
								}
							}
						}

						String str = builder.toString();
						FontMetrics fm = g2d.getFontMetrics();
						// When the joined label is wider than the box, every separator becomes a
						// newline plus a space. replaceAll treats separator as a regular
						// expression, in which a comma and a space match literally.
						if (fm.stringWidth(str) > rect.width) {
							// if string is too wide, put each item on its own line
							str = str.replaceAll(separator, "\n ");
						}

						// Drawn above the box: the first baseline is raised by the total text
						// height less half a line. Three 20 pixel lines start at rect.y - 50, so
						// the last baseline is 10 pixels above the top of the box.
						drawString(
								g2d,
								str,
								rect.x,
								rect.y - getStringHeight(g2d, str) + g2d.getFontMetrics().getHeight() / 2);
					}

					// Face ids match objects by index, and objects beyond the end of the id array
					// get no id. The id goes just past the box's bottom-right corner.
					if (i < getFaceIds().length) {
						g2d.drawString(getFaceIds()[i], rect.x + rect.width + 4, rect.y + rect.height + 4);
					}

					final EnumSet<NICAOWarning> warnings = attributes.getIcaoWarnings();

					// The shapes use the transform in place at this point, including the roll
					// rotation and any box mirror, so ICAO shapes turn with the box.
					drawIcaoArrows(g2d, warnings, rect, attributes.getYaw());

					g2d.setColor(getFaceRectangleColor());
					g2d.setStroke(new BasicStroke(getFaceRectangleWidth()));

					// Feature points are drawn under oldTransform, without the roll rotation, at
					// the coordinates the attributes report.
					g2d.setTransform(oldTransform);
					int half = featurePointSize / 2;
					// Eyes are drawn when either centre passes the confidence check; the line
					// between them needs both to pass.
					if (isShowEyes() &&
							(isConfidenceOk(attributes.getLeftEyeCenter().confidence) || isConfidenceOk(attributes
									.getRightEyeCenter().confidence))) {
						if (isConfidenceOk(attributes.getLeftEyeCenter().confidence) &&
								isConfidenceOk(attributes.getRightEyeCenter().confidence)) {
							g2d.drawLine(attributes.getLeftEyeCenter().x, attributes.getLeftEyeCenter().y,
									attributes.getRightEyeCenter().x, attributes.getRightEyeCenter().y);
						}
						if (isConfidenceOk(attributes.getLeftEyeCenter().confidence)) {
							g2d.fillOval(attributes.getLeftEyeCenter().x - half, attributes.getLeftEyeCenter().y - half,
									featurePointSize, featurePointSize);
						}
						if (isConfidenceOk(attributes.getRightEyeCenter().confidence)) {
							g2d.fillOval(attributes.getRightEyeCenter().x - half, attributes.getRightEyeCenter().y -
									half, featurePointSize, featurePointSize);
						}
						// The box mirror is applied only before the confidence numbers, so they
						// read normally; the dots above are already placed.
						if (isMirrorHorizontally()) {
							AffineTransform transform = MirrorAtCenter(g2d.getTransform(), attributes.getBoundingRect());
							g2d.setTransform(transform);
						}
						if (isShowEyesConfidence()) {
							g2d.drawString(String.valueOf(attributes.getLeftEyeCenter().confidence),
									attributes.getLeftEyeCenter().x, attributes.getLeftEyeCenter().y + 10);
							g2d.drawString(String.valueOf(attributes.getRightEyeCenter().confidence),
									attributes.getRightEyeCenter().x, attributes.getRightEyeCenter().y + 10);
						}
					}

					g2d.setTransform(oldTransform);
					// Nose and mouth dots and their confidence numbers are drawn under
					// oldTransform, without the extra box mirror used for the eye numbers.
					if (isShowNose() && (isConfidenceOk(attributes.getNoseTip().confidence))) {
						g2d.fillOval(attributes.getNoseTip().x - half, attributes.getNoseTip().y - half,
								featurePointSize, featurePointSize);
						if (showNoseConfidence) {
							g2d.drawString(String.valueOf(attributes.getNoseTip().confidence), attributes.getNoseTip().x,
									attributes.getNoseTip().y + half + 10);
						}
					}

					if (isShowMouth() && (isConfidenceOk(attributes.getMouthCenter().confidence))) {
						g2d.fillOval(attributes.getMouthCenter().x - half, attributes.getMouthCenter().y - half,
								featurePointSize, featurePointSize);
						if (showMouthConfidence) {
							g2d.drawString(String.valueOf(attributes.getMouthCenter().confidence),
									attributes.getMouthCenter().x, attributes.getMouthCenter().y + half + 10);
						}
					}

					if (isMirrorHorizontally()) {
						AffineTransform transform = MirrorAtCenter(g2d.getTransform(), attributes.getBoundingRect());
						g2d.setTransform(transform);
					}

					g2d.setTransform(oldTransform);
					// Base feature points use their own dot size, reusing half for it; any point
					// with positive confidence is drawn, without the upper limit of 100 that
					// isConfidenceOk applies.
					if (isShowBaseFeaturePoints()) {
						half = baseFeaturePointSize / 2;
						NLFeaturePoint[] basePoints = attributes.getFeaturePoints().toArray(
								new NLFeaturePoint[attributes.getFeaturePoints().size()]);
						for (NLFeaturePoint point : basePoints) {
							if (point.confidence > 0) {
								g2d.fillOval(point.x - half, point.y - half, baseFeaturePointSize, baseFeaturePointSize);
							}
						}
					}

					// Liveness play area: a strip a quarter of the image wide and an eighth of
					// that tall, starting 1.5 strip widths from the left so that it is centred. A
					// 640 by 480 image gives width 160, height 20 and the area (240, 430, 160,
					// 20).
					if (action.isEmpty() == false) {
						float yaw = attributes.getYaw();
						float targetYaw = attributes.getLivenessTargetYaw();
						float imageWidth = image.getWidth();
						float width = imageWidth / 4;
						float height = width / 8;
						// play area sits two and a half heights above the bottom of the image
						float x = image.getHeight() - height * 2.5f;
						// corectly paint referencing to not transformed image
						g2d.setTransform(oldTransform);
						// With mirroring on, the play area is flipped across the image width so
						// that it mirrors with the image.
						if (isMirrorHorizontally()) {
							AffineTransform transform = g2d.getTransform();
							transform.translate(imageWidth, 0);
							transform.scale(-1, 1);
							g2d.setTransform(transform);
						}

						g2d.setColor(getLivenessItemsColor());
						Rectangle2D.Float playArea = new Rectangle2D.Float(width * 1.5f, x, width, height);

						// Only ROTATE_YAW draws the play area. Without blink, the arrow goes at
						// the current yaw and the target at the target yaw; with blink, the blink
						// shape replaces both and uses the current yaw. Shapes are flipped when
						// the target yaw is below the current yaw, and the label is centred 2
						// pixels above the point preparePath returns.
						if (rotation) {
							g2d.drawRect((int) playArea.x, (int) playArea.y, (int) playArea.width, (int) playArea.height);
							g2d.setPaint(livenessItemsColor);
							Point2D.Float center;
							if (blink == false) {
								Path2D.Float arrowPath = createArrowPath();
								preparePath(arrowPath, yaw, playArea, (targetYaw < yaw));
								g2d.fill(arrowPath);
								Path2D.Float targetPath = createTargetPath();
								center = preparePath(targetPath, targetYaw, playArea, (targetYaw < yaw));
								g2d.draw(targetPath);
							} else {
								Path2D.Float blinkPath = createBlinkPath();
								center = preparePath(blinkPath, yaw, playArea, (targetYaw < yaw));
								g2d.fill(blinkPath);
							}
							String text = getString(blink ? KEY_BLINK : KEY_TURN_HERE);
							FontMetrics fm = g.getFontMetrics();
							double fx = center.getX() - fm.stringWidth(text) / 2f;
							double fy = center.getY() - 2;
							g2d.drawString(text, (float) fx, (float) fy);
						}
					}
				}
				// Restores the transform so the next object starts from the same base; this also
				// runs when the bounding rectangle is empty.
				g2d.setTransform(oldTransform);
			}
		}
	}
}
