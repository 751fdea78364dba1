/*
 * Exposes a Java NDMInterfaceV1 implementation to native code as a JNA structure of function
 * pointers, one per device-manager operation. Each private anonymous callback turns the native
 * arguments into Java values or wrappers, calls the matching method on the shared intrf field,
 * writes results back through the by-reference arguments, and returns 0, or the code from
 * NResult.setLastError when anything throws. The constructor converts each callback to a pointer
 * with NTypes.getPointerForCallback, leaves the device-list and property-change event slots at
 * Pointer.NULL unless their flags are set, and then calls write() so native memory matches the
 * Java fields. getFieldOrder fixes the memory order of the public pointer fields, while the
 * private callback fields keep the Java callback objects referenced for as long as this structure
 * is.
 */
package com.pelnenor.devices.impl.jna;

import com.pelnenor.beans.NParameterDescriptor;
import com.pelnenor.beans.NPropertyDescriptor;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.impl.NDMDevice;
import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.pelnenor.devices.impl.NDMInterfaceV1.CameraStillCaptured;
import com.pelnenor.devices.impl.NDMInterfaceV1.CaptureDeviceIsCapturingChanged;
import com.pelnenor.devices.impl.NDMInterfaceV1.FScannerPreview;
import com.pelnenor.devices.impl.NDMInterfaceV1.IrisScannerPreview;
import com.pelnenor.devices.impl.NDMInterfaceV1.NDMCameraStillCapturedProc;
import com.pelnenor.devices.impl.NDMInterfaceV1.NDMIsCaptureDeviceCapturingChangedProc;
import com.pelnenor.devices.impl.NDMInterfaceV1.NDMPreviewFScannerProc;
import com.pelnenor.devices.impl.NDMInterfaceV1.NDMPreviewIrisScannerProc;
import com.pelnenor.geometry.jna.NRectFData;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NEnumArray;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.awt.geom.Rectangle2D;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;

/**
 * Only the public Pointer fields named in getFieldOrder make up the native layout; JNA does not
 * map the private fields, so intrf and the callback objects exist only on the Java side.
 */
public final class NDMInterfaceV1Data extends Structure {

	/**
	 * The single target of every callback below; assigned once in the constructor and never
	 * changed, so all slots forward to the same implementation.
	 */
	private NDMInterfaceV1 intrf;

	/**
	 * Each public pointer starts as Pointer.NULL and is replaced in the constructor; the private
	 * field that follows holds the callback object the pointer is made from.
	 */
	public Pointer pGetSupportedDeviceTypesProc = Pointer.NULL;
	/**
	 * Kept as a field rather than a constructor local so the callback object stays strongly
	 * reachable while native code may still call through its pointer; JNA cannot invoke a callback
	 * whose Java object has been collected.
	 */
	private NDMInterfaceGetSupportedDeviceTypes getSupportedDeviceTypesProc = new NDMInterfaceGetSupportedDeviceTypes() {
		@Override
		public int invoke(IntByReference rValue) {
			try {
				// The enum result is flattened to its integer with NTypes.getValue, because native
				// code reads only an int through rValue.
				rValue.setValue(NTypes.getValue(intrf.getSupportedDeviceTypes()));
				return 0;
			} catch (Throwable t) {
				// Catching Throwable keeps Java exceptions from unwinding into the native caller;
				// the error is recorded and its code returned in place of 0, which is the pattern
				// every callback in this structure follows.
				return NResult.setLastError(t);
			}
		}
	};
	/**
	 * Plugin-level entry with no device argument; the native side asks the implementation to
	 * refresh its list and only learns of failure through the return code.
	 */
	public Pointer pUpdateDeviceListProc = Pointer.NULL;
	private NDMInterfaceUpdateDeviceList updateDeviceListProc = new NDMInterfaceUpdateDeviceList() {
		@Override
		public int invoke() {
			try {
				intrf.updateDeviceList();
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pCanUseProc = Pointer.NULL;
	private NDMInterfaceCanUse canUseProc = new NDMInterfaceCanUse() {
		@Override
		public int invoke(Pointer pOtherPlugin, BooleanByReference rValue) {
			try {
				// pOtherPlugin is forwarded as a raw pointer; the boolean answer reaches native
				// code only through rValue.
				rValue.setValue(intrf.canUse(pOtherPlugin));
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	/**
	 * Stays Pointer.NULL unless the constructor's devicesEventsSupported flag is true, and the
	 * same holds for the lost and removed slots below.
	 */
	public Pointer pDeviceAddedProc = Pointer.NULL;
	private NDMInterfaceDeviceAdded deviceAddedProc = new NDMInterfaceDeviceAdded() {
		@Override
		public int invoke(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
			try {
				// Device, plugin and parameter pointers are forwarded untouched; no wrapper is
				// created, so there is nothing to dispose on this path.
				intrf.deviceAdded(pDevice, pPlugin, pParam);
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pDeviceLostProc = Pointer.NULL;
	private NDMInterfaceDeviceLost deviceLostProc = new NDMInterfaceDeviceLost() {
		@Override
		public int invoke(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
			try {
				intrf.deviceLost(pDevice, pPlugin, pParam);
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pDeviceRemovedProc = Pointer.NULL;
	private NDMInterfaceDeviceRemoved deviceRemovedProc = new NDMInterfaceDeviceRemoved() {
		@Override
		public int invoke(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
			try {
				intrf.deviceRemoved(pDevice, pPlugin, pParam);
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetDeviceTypeProc = Pointer.NULL;
	private NDMInterfaceGetDeviceType getDeviceTypeProc = new NDMInterfaceGetDeviceType() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rValue) {
			try {
				rValue.setValue(NTypes.getValue(intrf.getDeviceType(pDevice)));
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetDeviceParentProc = Pointer.NULL;
	private NDMInterfaceGetDeviceParent getDeviceParentProc = new NDMInterfaceGetDeviceParent() {
		@Override
		public int invoke(Pointer pDevice, PointerByReference rpParentPlugin, PointerByReference rpParentHandle) {
			try {
				// A null entry means the device has no parent: both outputs are then set to null;
				// otherwise the key goes to the plugin slot and the value to the handle slot.
				AbstractMap.SimpleEntry<Pointer, Pointer> parent = intrf.getDeviceParent(pDevice);
				rpParentPlugin.setValue(parent == null ? null : parent.getKey());
				rpParentHandle.setValue(parent == null ? null : parent.getValue());
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetDeviceIdProc = Pointer.NULL;
	private NDMInterfaceGetDeviceId getDeviceIdProc = new NDMInterfaceGetDeviceId() {
		@Override
		public int invoke(Pointer pDevice, HNStringByReference rhValue) {
			try {
				// toNativeString gives this method a native string handle that it must either hand
				// over to the caller or free itself.
				HNString hValue = NTypes.toNativeString(intrf.getDeviceId(pDevice));
				try {
					rhValue.setValue(hValue);
					// Clearing the local records that ownership passed to the caller, so the
					// finally below frees nothing; if setValue threw, hValue is still set and gets
					// freed instead of leaking.
					hValue = null;
					return 0;
				} finally {
					NTypes.free(hValue);
				}
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetDeviceDisplayNameProc = Pointer.NULL;
	private NDMInterfaceGetDeviceDisplayName getDeviceDisplayNameProc = new NDMInterfaceGetDeviceDisplayName() {
		@Override
		public int invoke(Pointer pDevice, HNStringByReference rhValue) {
			try {
				// Same hand-off as the device id: the string handle is freed only when it never
				// reached rhValue.
				HNString hValue = NTypes.toNativeString(intrf.getDeviceDisplayName(pDevice));
				try {
					rhValue.setValue(hValue);
					hValue = null;
					return 0;
				} finally {
					NTypes.free(hValue);
				}
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetDeviceMakeProc = Pointer.NULL;
	private NDMInterfaceGetDeviceMake getDeviceMakeProc = new NDMInterfaceGetDeviceMake() {
		@Override
		public int invoke(Pointer pDevice, HNStringByReference rhValue) {
			try {
				// Same string hand-off as the device id, applied to the make.
				HNString hValue = NTypes.toNativeString(intrf.getDeviceMake(pDevice));
				try {
					rhValue.setValue(hValue);
					hValue = null;
					return 0;
				} finally {
					NTypes.free(hValue);
				}
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetDeviceModelProc = Pointer.NULL;
	private NDMInterfaceGetDeviceModel getDeviceModelProc = new NDMInterfaceGetDeviceModel() {
		@Override
		public int invoke(Pointer pDevice, HNStringByReference rhValue) {
			try {
				// Same string hand-off as the device id, applied to the model.
				HNString hValue = NTypes.toNativeString(intrf.getDeviceModel(pDevice));
				try {
					rhValue.setValue(hValue);
					hValue = null;
					return 0;
				} finally {
					NTypes.free(hValue);
				}
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetDeviceSerialNumberProc = Pointer.NULL;
	private NDMInterfaceGetDeviceSerialNumber getDeviceSerialNumberProc = new NDMInterfaceGetDeviceSerialNumber() {	
		@Override
		public int invoke(Pointer pDevice, HNStringByReference rhValue) {
			try {
				// Same string hand-off as the device id, applied to the serial number.
				HNString hValue = NTypes.toNativeString(intrf.getDeviceSerialNumber(pDevice));
				try {
					rhValue.setValue(hValue);
					hValue = null;
					return 0;
				} finally {
					NTypes.free(hValue);
				}
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pStartCaptureDeviceCapturingProc = Pointer.NULL;
	private NDMInterfaceStartCaptureDeviceCapturing startCaptureDeviceCapturingProc = new NDMInterfaceStartCaptureDeviceCapturing() {
		@Override
		public int invoke(Pointer pDevice, NDMIsCaptureDeviceCapturingChangedProc pIsCapturingChanged, Pointer pParam) {
			try {
				// The native change callback is wrapped in CaptureDeviceIsCapturingChanged before
				// it reaches the implementation; pParam is forwarded as is.
				intrf.startCaptureDeviceCapturing(pDevice, new CaptureDeviceIsCapturingChanged(pIsCapturingChanged), pParam);
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetCameraFrameProc = Pointer.NULL;
	private NDMInterfaceGetCameraFrame getCameraFrameProc = new NDMInterfaceGetCameraFrame() {
		@Override
		public int invoke(Pointer pDevice, HNObjectByReference rhImage, Pointer pParam) {
			try {
				// A null image is accepted: the handle becomes null, no reference is taken, and
				// the caller receives a null handle with a 0 result.
				NImage image = intrf.getCameraFrame(pDevice, pParam);
				try {
					HNObject hImage = image == null ? null : image.getHandle();
					if (image != null) {
						// The extra reference belongs to the handle written to rhImage, so the
						// native image stays alive after the Java wrapper is disposed in the outer
						// finally.
						NObject.ref(hImage);
					}
					try {
						rhImage.setValue(hImage);
						// Nulling hImage after a successful write skips the unref below; if
						// setValue failed, the reference just taken is dropped again so the count
						// is back where it started.
						hImage = null;
					} finally {
						NObject.unref(hImage);
					}
				} finally {
					if (image != null) {
						// The Java wrapper is disposed on every path, after its handle has been
						// handed off or released.
						image.dispose();
					}
				}
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pStopCaptureDeviceCapturingProc = Pointer.NULL;
	private NDMInterfaceStopCaptureDeviceCapturing stopCaptureDeviceCapturingProc = new NDMInterfaceStopCaptureDeviceCapturing() {
		@Override
		public int invoke(Pointer pDevice, Pointer pParam) {
			try {
				// Stopping takes only the device and pParam; whether capture was running is not
				// checked here.
				intrf.stopCaptureDeviceCapturing(pDevice, pParam);
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pIsCaptureDeviceCapturingProc = Pointer.NULL;
	private NDMInterfaceIsCaptureDeviceCapturing isCaptureDeviceCapturingProc = new NDMInterfaceIsCaptureDeviceCapturing() {
		@Override
		public int invoke(Pointer pDevice, BooleanByReference rValue, Pointer pParam) {
			try {
				// The implementation's answer is passed straight through rValue; pParam is
				// forwarded as well.
				rValue.setValue(intrf.isCaptureDeviceCapturing(pDevice, pParam));
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetBiometricDeviceBiometricTypeProc = Pointer.NULL;
	private NDMInterfaceGetBiometricDeviceBiometricType getBiometricDeviceBiometricTypeProc = new NDMInterfaceGetBiometricDeviceBiometricType() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rValue) {
			try {
				// Like the supported device types, the biometric type enum is reduced to its int
				// with NTypes.getValue.
				rValue.setValue(NTypes.getValue(intrf.getBiometricDeviceBiometricType(pDevice)));
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetBiometricDeviceVendorIdProc = Pointer.NULL;
	private NDMInterfaceGetBiometricDeviceVendorId getBiometricDeviceVendorIdProc = new NDMInterfaceGetBiometricDeviceVendorId() {
		
		@Override
		public int invoke(Pointer pDevice, IntByReference rValue) {
			try {
				// Vendor and product ids are already ints, so they are written without any enum
				// conversion.
				rValue.setValue(intrf.getBiometricDeviceVendorId(pDevice));
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetBiometricDeviceDeviceProductIdProc = Pointer.NULL;
	private NDMInterfaceGetBiometricDeviceProductId getBiometricDeviceDeviceProductIdProc = new NDMInterfaceGetBiometricDeviceProductId() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rValue) {
			try {
				rValue.setValue(intrf.getBiometricDeviceProductId(pDevice));
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pIsBiometricDeviceSpoofDetectionSupportedProc = Pointer.NULL;
	private NDMInterfaceIsBiometricDeviceSpoofDetectionSupported isBiometricDeviceSpoofDetectionSupportedProc = new NDMInterfaceIsBiometricDeviceSpoofDetectionSupported() {
		@Override
		public int invoke(Pointer pDevice, BooleanByReference rValue) {
			try {
				// The spoof-detection query and the getter below both answer through a
				// BooleanByReference written only on success.
				rValue.setValue(intrf.isBiometricDeviceSpoofDetectionSupported(pDevice));
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetBiometricDeviceSpoofDetectionProc = Pointer.NULL;
	private NDMInterfaceGetBiometricDeviceSpoofDetection getBiometricDeviceSpoofDetectionProc = new NDMInterfaceGetBiometricDeviceSpoofDetection() {
		@Override
		public int invoke(Pointer pDevice, BooleanByReference rValue) {
			try {
				rValue.setValue(intrf.getBiometricDeviceSpoofDetection(pDevice));
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pSetBiometricDeviceSpoofDetectionProc = Pointer.NULL;
	private NDMInterfaceSetBiometricDeviceSpoofDetection setBiometricDeviceSpoofDetectionProc = new NDMInterfaceSetBiometricDeviceSpoofDetection() {
		@Override
		public int invoke(Pointer pDevice, boolean value, Pointer pParam) {
			try {
				// The new setting arrives by value rather than by reference, so nothing is written
				// back to the caller.
				intrf.setBiometricDeviceSpoofDetection(pDevice, value, pParam);
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pCancelBiometricDeviceProc = Pointer.NULL;
	private NDMInterfaceCancelBiometricDevice cancelBiometricDeviceProc = new NDMInterfaceCancelBiometricDevice() {
		@Override
		public int invoke(Pointer pDevice, Pointer pParam) {
			try {
				// Cancellation is forwarded with the device and pParam; its effect on a running
				// capture is left to the implementation.
				intrf.cancelBiometricDevice(pDevice, pParam);
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetFScannerSupportedImpressionTypesProc = Pointer.NULL;
	private NDMInterfaceGetFScannerSupportedImpressionTypes getFScannerSupportedImpressionTypesProc = new NDMInterfaceGetFScannerSupportedImpressionTypes() {
		@Override
		public int invoke(Pointer pDevice, Pointer pArValue, int valueLength) {
			try {
				// Wraps the caller's own buffer of valueLength entries; setObjectArray fills it
				// from the Java result, and its int return value becomes this callback's result
				// instead of 0.
				NEnumArray<NFImpressionType> impressionTypes = new NEnumArray<NFImpressionType>(NFImpressionType.class, pArValue, valueLength, false);
				try {
					return impressionTypes.setObjectArray(intrf.getFScannerSupportedImpressionTypes(pDevice));
				} finally {
					// The enum array wrapper is disposed whether or not setObjectArray succeeded.
					impressionTypes.dispose();
				}
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetFScannerSupportedPositionsProc = Pointer.NULL;
	private NDMInterfaceGetFScannerSupportedPositions getFScannerSupportedPositionsProc = new NDMInterfaceGetFScannerSupportedPositions() {
		@Override
		public int invoke(Pointer pDevice, Pointer pArValue, int valueLength) {
			try {
				// Same buffer-filling scheme as the impression types, here for NFPosition values.
				NEnumArray<NFPosition> positions = new NEnumArray<NFPosition>(NFPosition.class, pArValue, valueLength, false);
				try {
					return positions.setObjectArray(intrf.getFScannerSupportedPositions(pDevice));
				} finally {
					positions.dispose();
				}
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pCaptureFScannerProc = Pointer.NULL;
	private NDMInterfaceCaptureFScanner captureFScannerProc = new NDMInterfaceCaptureFScanner() {
		@Override
		public int invoke(Pointer pDevice, HNObject hCaptureInfo, int impressionType, int position, Pointer arMissingPositions, int missingPositionCount, boolean automatic, int timeoutMilliseconds, Pointer pArhObjects, int objectCount, Pointer pArhImages, int imagesLength, IntByReference rImageCount, IntByReference rStatus, NDMPreviewFScannerProc pPreview, Pointer pParam) {
			// A null image buffer, or imagesLength below 1 such as 0, is rejected before any
			// wrapper is created, so no cleanup is needed on that path.
			if (pArhImages == null) {
				throw new NullPointerException("pArhImages");
			}
			if (imagesLength < 1) {
				throw new IllegalArgumentException("imagesLength < 1");
			}
			try {
				// Each native input is wrapped in a Java view, and the nested try/finally blocks
				// dispose them in reverse order of creation: images and missing positions first,
				// then objects, the image array wrapper, the object array wrapper and finally
				// captureInfo.
				NObject captureInfo = NObject.fromHandle(hCaptureInfo, false, false, NObject.class);
				try {
					NObjectArray<NFAttributes> arObjects = new NObjectArray<NFAttributes>(NFAttributes.class, pArhObjects, objectCount, false, false, false);
					try {
						// The image array spans the caller's imagesLength slots; whatever the
						// capture leaves in the Java images array is copied back into these slots
						// afterwards.
						NObjectArray<NImage> arImages = new NObjectArray<NImage>(NImage.class, pArhImages, imagesLength, false, false, false);
						try {
							NFAttributes[] objects = arObjects.getObjectArray();
							try {
								NImage[] images = arImages.getObjectArray();										
								// Built even when arMissingPositions is null; in that case the
								// capture receives null rather than the array contents, as the
								// ternary in the next call shows.
								NEnumArray<NFPosition> mPossitions = new NEnumArray<NFPosition>(NFPosition.class, arMissingPositions, missingPositionCount);
								try {
									// The raw impression type and position ints are mapped back to
									// NFImpressionType and NFPosition, and the native preview
									// callback is wrapped in FScannerPreview before the call.
									NBiometricStatus status = intrf.captureFScanner(pDevice, captureInfo, NFImpressionType.get(impressionType), NFPosition.get(position), arMissingPositions == null ? null : mPossitions.getObjectArray(), automatic, timeoutMilliseconds, objects, images, imagesLength, new FScannerPreview(pPreview), pParam);
									// Copies the images array, possibly changed by the capture,
									// back into the native buffer before the Java image wrappers
									// are disposed in the finally.
									arImages.setObjectArray(images);
									// The status is written last, only after the images were
									// stored; a null status throws here and is reported through
									// the catch rather than leaving rStatus half set.
									rStatus.setValue(status.getValue());
								} finally {
									// Runs whether the capture returned or threw, so the Java
									// image and missing-position wrappers are always disposed.
									NObject.disposeArray(images);
									mPossitions.dispose();
								}
							} finally {
								NObject.disposeArray(objects);
							}
						} finally {
							arImages.dispose();
						}
					} finally {
						arObjects.dispose();
					}
				} finally {
					captureInfo.dispose();
				}
				// Reached only after every wrapper has been disposed; an exception from the
				// capture or from any cleanup step goes to the catch instead.
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetIrisScannerSupportedPositionsProc = Pointer.NULL;
	private NDMInterfaceGetIrisScannerSupportedPositions getIrisScannerSupportedPositionsProc = new NDMInterfaceGetIrisScannerSupportedPositions() {
		@Override
		public int invoke(Pointer pDevice, Pointer pArValue, int valueLength) {
			try {
				// Same buffer-filling scheme as the finger-scanner positions, with NEPosition
				// values.
				NEnumArray<NEPosition> positions = new NEnumArray<NEPosition>(NEPosition.class, pArValue, valueLength, false);
				try {
					return positions.setObjectArray(intrf.getIrisScannerSupportedPositions(pDevice));
				} finally {
					positions.dispose();
				}
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pCaptureIrisScannerProc = Pointer.NULL;
	private NDMInterfaceCaptureIrisScanner captureIrisScannerProc = new NDMInterfaceCaptureIrisScanner() {
		@Override
		public int invoke(Pointer pDevice, HNObject hCaptureInfo, int position, Pointer arMissingPositions, int missingPositionCount, boolean automatic, int timeoutMilliseconds, Pointer pArhObjects, int objectCount, Pointer pArhImages, int imagesLength, IntByReference rImageCount, IntByReference rStatus, NDMPreviewIrisScannerProc pPreview, Pointer pParam) {
			if (pArhImages == null) {
				throw new NullPointerException("pArhImages");
			}
			if (imagesLength < 1) {
				throw new IllegalArgumentException("imagesLength < 1");
			}
			try {
				// Wrappers and their disposal order match the finger-scanner capture: captureInfo
				// is created first and disposed last.
				NObject captureInfo = NObject.fromHandle(hCaptureInfo, false, false, NObject.class);
				try {
					NObjectArray<NEAttributes> arObjects = new NObjectArray<NEAttributes>(NEAttributes.class, pArhObjects, objectCount, false, false, false);
					try {
						NObjectArray<NImage> arImages = new NObjectArray<NImage>(NImage.class, pArhImages, imagesLength, false, false, false);
						try {
							NEAttributes[] objects = arObjects.getObjectArray();
							try {
								NImage[] images = arImages.getObjectArray();										
								// As before, this wrapper is created even for a null
								// arMissingPositions, and the call below then passes null in its
								// place.
								NEnumArray<NEPosition> mPossitions = new NEnumArray<NEPosition>(NEPosition.class, arMissingPositions, missingPositionCount);
								try {
									// Unlike the finger-scanner capture, rImageCount is handed on
									// to the implementation together with imagesLength.
									NBiometricStatus status = intrf.captureIrisScanner(pDevice, captureInfo, NEPosition.get(position), arMissingPositions == null ? null : mPossitions.getObjectArray(), automatic, timeoutMilliseconds, objects, images, imagesLength, rImageCount, new IrisScannerPreview(pPreview), pParam);
									arImages.setObjectArray(images);
									// Written only after the images were copied back; a null
									// status throws and ends in the catch.
									rStatus.setValue(status.getValue());
								} finally {
									NObject.disposeArray(images);
									mPossitions.dispose();
								}
							} finally {
								NObject.disposeArray(objects);
							}
						} finally {
							arImages.dispose();
						}
					} finally {
						arObjects.dispose();
					}
				} finally {
					captureInfo.dispose();
				}
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetCaptureDeviceMediaType = Pointer.NULL;
	private NDMInterfaceGetCaptureDeviceMediaType getCaptureDeviceMediaTypeProc = new NDMInterfaceGetCaptureDeviceMediaType() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rValue) {
			try {
				// A null media type throws on getValue and is turned into an error code by the
				// catch.
				rValue.setValue(intrf.getCaptureDeviceMediaType(pDevice).getValue());
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetCaptureDeviceFormats = Pointer.NULL;
	private NDMInterfaceGetCaptureDeviceFormats getCaptureDeviceFormatsProc = new NDMInterfaceGetCaptureDeviceFormats() {
		@Override
		public int invoke(Pointer pDevice, PointerByReference parhFormats, IntByReference pFormatCount) {
			try {
				 // The Java array is wrapped in NObjectArray, then detach writes the native array
				 // to parhFormats and its length to pFormatCount for the caller; the wrapper
				 // itself is disposed afterwards either way.
				 NMediaFormat[] formats = intrf.getCaptureDeviceFormats(pDevice);
				 NObjectArray<NMediaFormat> f = new NObjectArray<NMediaFormat>(NMediaFormat.class, formats);
				 try {
					 f.detach(parhFormats, pFormatCount);
				 } finally {
					 f.dispose();
				 }
				 return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetCaptureDeviceCurrentFormat = Pointer.NULL;
	private NDMInterfaceGetCaptureDeviceCurrentFormat getCaptureDeviceCurrentFormatProc = new NDMInterfaceGetCaptureDeviceCurrentFormat() {
		@Override
		public int invoke(Pointer pDevice, HNObjectByReference rhFormat) {
			try {
				// Same reference hand-off as the camera frame: a null format gives a null handle
				// and takes no reference.
				NMediaFormat format = intrf.getCaptureDeviceCurrentFormat(pDevice);
				try {
					HNObject hFormat = format == null ? null : format.getHandle();
					if (format != null) {
						NObject.ref(hFormat);
					}
					try {
						rhFormat.setValue(hFormat);
						hFormat = null;
					} finally {
						NObject.unref(hFormat);
					}
				} finally {
					if (format != null) {
						format.dispose();
					}
				}
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pSetCaptureDeviceCurrentFormat = Pointer.NULL;
	private NDMInterfaceSetCaptureDeviceCurrentFormat setCaptureDeviceCurrentFormatProc = new NDMInterfaceSetCaptureDeviceCurrentFormat() {
		@Override
		public int invoke(Pointer pDevice, HNObject hFormat, Pointer pParam) {
			try {
				// The caller's handle is wrapped as an NMediaFormat and passed on together with
				// pParam.
				NMediaFormat format = NObject.fromHandle(hFormat, false, false, NMediaFormat.class);
				intrf.setCaptureDeviceCurrentFormat(pDevice, format, pParam);
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetMicrophoneSoundSample = Pointer.NULL;
	private NDMInterfaceGetMicrophoneSoundSample getMicrophoneSoundSampleProc = new NDMInterfaceGetMicrophoneSoundSample() {		
		@Override
		public int invoke(Pointer pDevice, HNObjectByReference rhSoundBuffer, Pointer pParam) {
			try {
				// Same reference hand-off as the camera frame, here for a sound buffer; a null
				// buffer reaches the caller as a null handle.
				NSoundBuffer soundBuffer = intrf.getMicrophoneSoundSample(pDevice, pParam);
				try {
					HNObject hSoundBuffer = soundBuffer == null ? null : soundBuffer.getHandle();
					if (soundBuffer != null) {
						NObject.ref(hSoundBuffer);
					}
					try {
						rhSoundBuffer.setValue(hSoundBuffer);
						hSoundBuffer = null;
					} finally {
						NObject.unref(hSoundBuffer);
					}
				} finally {
					if (soundBuffer != null) {
						soundBuffer.dispose();
					}
				}
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pStartBiometricDeviceSequence = Pointer.NULL;
	private NDMInterfaceStartBiometricDeviceSequence startBiometricDeviceSequenceProc = new NDMInterfaceStartBiometricDeviceSequence() {
		@Override
		public int invoke(Pointer pDevice, Pointer pParam) {
			try {
				// Start and end of a sequence are separate entries; this wrapper keeps no state
				// between them and only forwards the device and pParam.
				intrf.startBiometricDeviceSequence(pDevice, pParam);
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pEndBiometricDeviceSequence = Pointer.NULL;
	private NDMInterfaceEndBiometricDeviceSequence endBiometricDeviceSequenceProc = new NDMInterfaceEndBiometricDeviceSequence() {
		@Override
		public int invoke(Pointer pDevice, Pointer pParam) {
			try {
				intrf.endBiometricDeviceSequence(pDevice, pParam);
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pIsConnectToDeviceSupported = Pointer.NULL;
	private NDMInterfaceIsConnectToDeviceSupported isConnectToDeviceSupportedProc = new NDMInterfaceIsConnectToDeviceSupported() {
		@Override
		public int invoke(BooleanByReference rValue) {
			try {
				// No device argument: this answers for the plugin as a whole.
				rValue.setValue(intrf.isConnectToDeviceSupported());
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetConnectToDeviceParameters = Pointer.NULL;
	private NDMInterfaceGetConnectToDeviceParameters getConnectToDeviceParametersProc = new NDMInterfaceGetConnectToDeviceParameters() {
		@Override
		public int invoke(PointerByReference parhParameters, IntByReference rParameterCount) {
			try {
				// Same detach hand-off as the capture formats, producing the array of parameter
				// descriptors and its count.
				NParameterDescriptor[] parameters = intrf.getConnectToDeviceParameters();
				NObjectArray<NParameterDescriptor> p = new NObjectArray<NParameterDescriptor>(NParameterDescriptor.class, parameters);
				try {
					p.detach(parhParameters, rParameterCount);
				} finally {
					p.dispose();
				}
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pConnectToDevice = Pointer.NULL;
	private NDMInterfaceConnectToDevice connectToDeviceProc = new NDMInterfaceConnectToDevice() {
		@Override
		public int invoke(HNObject hParameters, PointerByReference phDevice, Pointer pParam) {
			try {
				// The property bag wraps hParameters for the duration of the call and is disposed
				// afterwards; the null check before dispose covers fromHandle yielding no wrapper.
				NPropertyBag parameters = NObject.fromHandle(hParameters, false, false, NPropertyBag.class);
				try {
					NDMDevice device = intrf.connectToDevice(parameters, pParam);
					// Only the device's handle is written out; a null device gives the caller a
					// null handle and still returns 0.
					phDevice.setValue(device == null ? null : device.getHandle());
					return 0;
				} finally {
					if (parameters != null) {
						parameters.dispose();
					}
				}
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pDisconnectFromDevice = Pointer.NULL;
	private NDMInterfaceDisconnectFromDevice disconnectFromDeviceProc = new NDMInterfaceDisconnectFromDevice() {
		@Override
		public int invoke(Pointer pDevice, Pointer pParam) {
			try {
				// Disconnection is forwarded with the raw device pointer and pParam.
				intrf.disconnectFromDevice(pDevice, pParam);
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetDeviceProperties = Pointer.NULL;
	private NDMInterfaceGetDeviceProperties getDevicePropertiesProc = new NDMInterfaceGetDeviceProperties() {
		@Override
		public int invoke(Pointer pDevice, PointerByReference parhProperties, IntByReference rPropertyCount) {
			try {
				// Same detach hand-off as the capture formats, producing the property descriptors
				// and their count.
				NPropertyDescriptor[] properties = intrf.getDeviceProperties(pDevice);
				NObjectArray<NPropertyDescriptor> p = new NObjectArray<NPropertyDescriptor>(NPropertyDescriptor.class, properties);
				try {
					p.detach(parhProperties, rPropertyCount);
				} finally {
					p.dispose();
				}
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	/**
	 * Stays Pointer.NULL unless the constructor's deviceEventsSupported flag is true.
	 */
	public Pointer pDevicePropertyChanged = Pointer.NULL;
	private NDMInterfaceDevicePropertyChanged devicePropertyChangedProc = new NDMInterfaceDevicePropertyChanged() {
		@Override
		public int invoke(Pointer pDevice, Pointer pPlugin, HNString hPropertyName, Pointer pParam) {
			try {
				// The native property name is converted to a Java String with NTypes.toString
				// before the event is forwarded.
				intrf.devicePropertyChanged(pDevice, pPlugin, NTypes.toString(hPropertyName), pParam);
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pIsCameraFocusSupported = Pointer.NULL;
	private NDMInterfaceIsCameraFocusSupported isCameraFocusSupportedProc = new NDMInterfaceIsCameraFocusSupported() {
		@Override
		public int invoke(Pointer pDevice, BooleanByReference rValue) {
			try {
				// Both camera-focus capability queries answer through rValue and report nothing
				// else.
				rValue.setValue(intrf.isCameraFocusSupported(pDevice));
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pIsCameraFocusRegionSupported = Pointer.NULL;
	private NDMInterfaceIsCameraFocusRegionSupported isCameraFocusRegionSupportedProc = new NDMInterfaceIsCameraFocusRegionSupported() {
		@Override
		public int invoke(Pointer pDevice, BooleanByReference rValue) {
			try {
				rValue.setValue(intrf.isCameraFocusRegionSupported(pDevice));
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetCameraFocusRegion = Pointer.NULL;
	private NDMInterfaceGetCameraFocusRegion getCameraFocusRegionProc = new NDMInterfaceGetCameraFocusRegion() {
		@Override
		public int invoke(Pointer pDevice, NRectFData pValue, BooleanByReference rHasValue) {
			try {
				// rHasValue tells the caller whether a region exists: it is false for a null
				// rectangle, and pValue.setObject is still called with that null value.
				Rectangle2D.Float value = intrf.getCameraFocusRegion(pDevice);
				rHasValue.setValue(value != null);
				pValue.setObject(value);
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pSetCameraFocusRegion = Pointer.NULL;
	private NDMInterfaceSetCameraFocusRegion setCameraFocusRegionProc = new NDMInterfaceSetCameraFocusRegion() {
		@Override
		public int invoke(Pointer pDevice, NRectFData pValue, Pointer pParam) {
			try {
				// pValue.getObject converts the native rectangle into the Java form the
				// implementation takes.
				intrf.setCameraFocusRegion(pDevice, pValue.getObject(), pParam);
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pResetCameraFocus = Pointer.NULL;
	private NDMInterfaceResetCameraFocus resetCameraFocusProc = new NDMInterfaceResetCameraFocus() {
		@Override
		public int invoke(Pointer pDevice, Pointer pParam) {
			try {
				// Reset takes no region; only the device and pParam are forwarded.
				intrf.resetCameraFocus(pDevice, pParam);
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pFocusCamera = Pointer.NULL;
	private NDMInterfaceFocusCamera focusCameraProc = new NDMInterfaceFocusCamera() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rStatus, Pointer pParam) {
			try {
				// A null status from focusCamera throws on getValue, and the catch returns it as an
				// error.
				rStatus.setValue(intrf.focusCamera(pDevice, pParam).getValue());
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pIsCameraStillCaptureSupported = Pointer.NULL;
	private NDMInterfaceIsCameraStillCaptureSupported isCameraStillCaptureSupportedProc = new NDMInterfaceIsCameraStillCaptureSupported() {
		@Override
		public int invoke(Pointer pDevice, BooleanByReference rValue) {
			try {
				// The still-capture capability is reported the same way as the focus capabilities,
				// through rValue alone.
				rValue.setValue(intrf.isCameraStillCaptureSupported(pDevice));
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetCameraStillFormats = Pointer.NULL;
	private NDMInterfaceGetCameraStillFormats getCameraStillFormatsProc = new NDMInterfaceGetCameraStillFormats() {
		@Override
		public int invoke(Pointer pDevice, PointerByReference parhFormats, IntByReference pFormatCount) {
			try {
				// Same detach hand-off as the capture formats, with NVideoFormat entries for still
				// images.
				NVideoFormat[] formats = intrf.getCameraStillFormats(pDevice);
				NObjectArray<NVideoFormat> f = new NObjectArray<NVideoFormat>(NVideoFormat.class, formats);
				try {
					f.detach(parhFormats, pFormatCount);
				} finally {
					f.dispose();
				}
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pGetCameraCurrentStillFormat = Pointer.NULL;
	private NDMInterfaceGetCameraCurrentStillFormat getCameraCurrentStillFormatProc = new NDMInterfaceGetCameraCurrentStillFormat() {
		@Override
		public int invoke(Pointer pDevice, HNObjectByReference rhFormat) {
			try {
				// Same reference hand-off as the current capture format, applied to the still
				// format.
				NVideoFormat format = intrf.getCameraCurrentStillFormat(pDevice);
				try {
					HNObject hFormat = format == null ? null : format.getHandle();
					if (format != null) {
						NObject.ref(hFormat);
					}
					try {
						rhFormat.setValue(hFormat);
						hFormat = null;
					} finally {
						NObject.unref(hFormat);
					}
				} finally {
					if (format != null) {
						format.dispose();
					}
				}
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pSetCameraCurrentStillFormat = Pointer.NULL;
	private NDMInterfaceSetCameraCurrentStillFormat setCameraCurrentStillFormatProc = new NDMInterfaceSetCameraCurrentStillFormat() {
		@Override
		public int invoke(Pointer pDevice, HNObject hFormat, Pointer pParam) {
			try {
				// The caller's handle is wrapped as an NVideoFormat and forwarded with pParam,
				// mirroring the capture-format setter.
				NVideoFormat format = NObject.fromHandle(hFormat, false, false, NVideoFormat.class);
				intrf.setCameraCurrentStillFormat(pDevice, format, pParam);
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pStartCameraCapturing = Pointer.NULL;
	private NDMInterfaceStartCameraCapturing startCameraCapturingProc = new NDMInterfaceStartCameraCapturing() {
		@Override
		public int invoke(Pointer pDevice, NDMIsCaptureDeviceCapturingChangedProc pIsCapturingChanged, NDMCameraStillCapturedProc pStillCaptured, Pointer pParam) {
			try {
				// Both native callbacks are wrapped: CaptureDeviceIsCapturingChanged for
				// capturing-state changes and CameraStillCaptured for stills.
				intrf.startCameraCapturing(pDevice, new CaptureDeviceIsCapturingChanged(pIsCapturingChanged), new CameraStillCaptured(pStillCaptured), pParam);
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};
	public Pointer pCaptureCameraStill = Pointer.NULL;
	private NDMInterfaceCaptureCameraStill captureCameraStillProc = new NDMInterfaceCaptureCameraStill() {
		@Override
		public int invoke(Pointer pDevice, IntByReference rStatus, Pointer pParam) {
			try {
				// As with focusCamera, only the int value of the returned status is written to
				// rStatus, so a null status also ends in the catch.
				rStatus.setValue(intrf.captureCameraStill(pDevice, pParam).getValue());
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};

	/**
	 * devicesEventsSupported controls the device added, lost and removed slots and
	 * deviceEventsSupported the property-changed slot; with a flag false those pointers stay
	 * Pointer.NULL, while every other slot is always filled.
	 */
	public NDMInterfaceV1Data(NDMInterfaceV1 value, boolean devicesEventsSupported, boolean deviceEventsSupported) {
		// Set first so the implementation is in place before write() publishes any of the callback
		// pointers.
		this.intrf = value;
		this.pGetSupportedDeviceTypesProc = NTypes.getPointerForCallback(getSupportedDeviceTypesProc);
		this.pUpdateDeviceListProc = NTypes.getPointerForCallback(updateDeviceListProc);
		this.pCanUseProc = NTypes.getPointerForCallback(canUseProc);
		if (devicesEventsSupported) {
			this.pDeviceAddedProc = NTypes.getPointerForCallback(deviceAddedProc);
			this.pDeviceLostProc = NTypes.getPointerForCallback(deviceLostProc);
			this.pDeviceRemovedProc = NTypes.getPointerForCallback(deviceRemovedProc);
		}
		this.pGetDeviceTypeProc = NTypes.getPointerForCallback(getDeviceTypeProc);
		this.pGetDeviceParentProc = NTypes.getPointerForCallback(getDeviceParentProc);
		this.pGetDeviceIdProc = NTypes.getPointerForCallback(getDeviceIdProc);
		this.pGetDeviceDisplayNameProc = NTypes.getPointerForCallback(getDeviceDisplayNameProc);
		this.pGetDeviceMakeProc = NTypes.getPointerForCallback(getDeviceMakeProc);
		this.pGetDeviceModelProc = NTypes.getPointerForCallback(getDeviceModelProc);
		this.pGetDeviceSerialNumberProc = NTypes.getPointerForCallback(getDeviceSerialNumberProc);
		this.pStartCaptureDeviceCapturingProc = NTypes.getPointerForCallback(startCaptureDeviceCapturingProc);
		this.pGetCameraFrameProc = NTypes.getPointerForCallback(getCameraFrameProc);
		this.pStopCaptureDeviceCapturingProc = NTypes.getPointerForCallback(stopCaptureDeviceCapturingProc);
		this.pIsCaptureDeviceCapturingProc = NTypes.getPointerForCallback(isCaptureDeviceCapturingProc);
		this.pGetBiometricDeviceBiometricTypeProc = NTypes.getPointerForCallback(getBiometricDeviceBiometricTypeProc);
		this.pGetBiometricDeviceVendorIdProc = NTypes.getPointerForCallback(getBiometricDeviceVendorIdProc);
		this.pGetBiometricDeviceDeviceProductIdProc = NTypes.getPointerForCallback(getBiometricDeviceDeviceProductIdProc);
		this.pIsBiometricDeviceSpoofDetectionSupportedProc = NTypes.getPointerForCallback(isBiometricDeviceSpoofDetectionSupportedProc);
		this.pGetBiometricDeviceSpoofDetectionProc = NTypes.getPointerForCallback(getBiometricDeviceSpoofDetectionProc);
		this.pSetBiometricDeviceSpoofDetectionProc = NTypes.getPointerForCallback(setBiometricDeviceSpoofDetectionProc);
		this.pCancelBiometricDeviceProc = NTypes.getPointerForCallback(cancelBiometricDeviceProc);
		this.pGetFScannerSupportedImpressionTypesProc = NTypes.getPointerForCallback(getFScannerSupportedImpressionTypesProc);
		this.pGetFScannerSupportedPositionsProc = NTypes.getPointerForCallback(getFScannerSupportedPositionsProc);
		this.pCaptureFScannerProc = NTypes.getPointerForCallback(captureFScannerProc);
		this.pGetIrisScannerSupportedPositionsProc = NTypes.getPointerForCallback(getIrisScannerSupportedPositionsProc);
		this.pCaptureIrisScannerProc = NTypes.getPointerForCallback(captureIrisScannerProc);
		this.pGetCaptureDeviceMediaType = NTypes.getPointerForCallback(getCaptureDeviceMediaTypeProc);
		this.pGetCaptureDeviceFormats = NTypes.getPointerForCallback(getCaptureDeviceFormatsProc);
		this.pGetCaptureDeviceCurrentFormat = NTypes.getPointerForCallback(getCaptureDeviceCurrentFormatProc);
		this.pSetCaptureDeviceCurrentFormat = NTypes.getPointerForCallback(setCaptureDeviceCurrentFormatProc);
		this.pGetMicrophoneSoundSample = NTypes.getPointerForCallback(getMicrophoneSoundSampleProc);
		this.pStartBiometricDeviceSequence = NTypes.getPointerForCallback(startBiometricDeviceSequenceProc);
		this.pEndBiometricDeviceSequence = NTypes.getPointerForCallback(endBiometricDeviceSequenceProc);
		this.pIsConnectToDeviceSupported = NTypes.getPointerForCallback(isConnectToDeviceSupportedProc);
		this.pGetConnectToDeviceParameters = NTypes.getPointerForCallback(getConnectToDeviceParametersProc);
		this.pConnectToDevice = NTypes.getPointerForCallback(connectToDeviceProc);
		this.pDisconnectFromDevice = NTypes.getPointerForCallback(disconnectFromDeviceProc);
		this.pGetDeviceProperties = NTypes.getPointerForCallback(getDevicePropertiesProc);
		if (deviceEventsSupported) {
			this.pDevicePropertyChanged = NTypes.getPointerForCallback(devicePropertyChangedProc);
		}
		this.pIsCameraFocusSupported = NTypes.getPointerForCallback(isCameraFocusSupportedProc);
		this.pIsCameraFocusRegionSupported = NTypes.getPointerForCallback(isCameraFocusRegionSupportedProc);
		this.pGetCameraFocusRegion = NTypes.getPointerForCallback(getCameraFocusRegionProc);
		this.pSetCameraFocusRegion = NTypes.getPointerForCallback(setCameraFocusRegionProc);
		this.pResetCameraFocus = NTypes.getPointerForCallback(resetCameraFocusProc);
		this.pFocusCamera = NTypes.getPointerForCallback(focusCameraProc);
		this.pIsCameraStillCaptureSupported = NTypes.getPointerForCallback(isCameraStillCaptureSupportedProc);
		this.pGetCameraStillFormats = NTypes.getPointerForCallback(getCameraStillFormatsProc);
		this.pGetCameraCurrentStillFormat = NTypes.getPointerForCallback(getCameraCurrentStillFormatProc);
		this.pSetCameraCurrentStillFormat = NTypes.getPointerForCallback(setCameraCurrentStillFormatProc);
		this.pStartCameraCapturing = NTypes.getPointerForCallback(startCameraCapturingProc);
		this.pCaptureCameraStill = NTypes.getPointerForCallback(captureCameraStillProc);

		// Copies all public pointer fields into native memory in getFieldOrder order; without this
		// call the assignments above would exist only on the Java side.
		this.write();
	}

	/**
	 * Calls super.finalize first, then reads intrf and each public pointer field in turn by
	 * calling getClass on it.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
        
        // intrf comes first, then the pointer fields in the same order as getFieldOrder.
        intrf.getClass();
        pGetSupportedDeviceTypesProc.getClass();
        pUpdateDeviceListProc.getClass();
        pCanUseProc.getClass();
        pDeviceAddedProc.getClass();
        pDeviceLostProc.getClass();
        pDeviceRemovedProc.getClass();
        pGetDeviceTypeProc.getClass();
        pGetDeviceParentProc.getClass();
        pGetDeviceIdProc.getClass();
        pGetDeviceDisplayNameProc.getClass();
        pGetDeviceMakeProc.getClass();
        pGetDeviceModelProc.getClass();
        pGetDeviceSerialNumberProc.getClass();
        pStartCaptureDeviceCapturingProc.getClass();
        pGetCameraFrameProc.getClass();
        pStopCaptureDeviceCapturingProc.getClass();
        pIsCaptureDeviceCapturingProc.getClass();
        pGetBiometricDeviceBiometricTypeProc.getClass();
        pGetBiometricDeviceVendorIdProc.getClass();
        pGetBiometricDeviceDeviceProductIdProc.getClass();
        pIsBiometricDeviceSpoofDetectionSupportedProc.getClass();
        pGetBiometricDeviceSpoofDetectionProc.getClass();
        pSetBiometricDeviceSpoofDetectionProc.getClass();
        pCancelBiometricDeviceProc.getClass();
        pGetFScannerSupportedImpressionTypesProc.getClass();
        pGetFScannerSupportedPositionsProc.getClass();
        pCaptureFScannerProc.getClass();
        pGetIrisScannerSupportedPositionsProc.getClass();
        pCaptureIrisScannerProc.getClass();
        pGetCaptureDeviceMediaType.getClass();
        pGetCaptureDeviceFormats.getClass();
        pGetCaptureDeviceCurrentFormat.getClass();
        pSetCaptureDeviceCurrentFormat.getClass();
        pGetMicrophoneSoundSample.getClass();
        pStartBiometricDeviceSequence.getClass();
        pEndBiometricDeviceSequence.getClass();
        pIsConnectToDeviceSupported.getClass();
        pGetConnectToDeviceParameters.getClass();
        pConnectToDevice.getClass();
        pDisconnectFromDevice.getClass();
        pGetDeviceProperties.getClass();
        pDevicePropertyChanged.getClass();
        pIsCameraFocusSupported.getClass();
        pIsCameraFocusRegionSupported.getClass();
        pGetCameraFocusRegion.getClass();
        pSetCameraFocusRegion.getClass();
        pResetCameraFocus.getClass();
        pFocusCamera.getClass();
        pIsCameraStillCaptureSupported.getClass();
        pGetCameraStillFormats.getClass();
        pGetCameraCurrentStillFormat.getClass();
        pSetCameraCurrentStillFormat.getClass();
        pStartCameraCapturing.getClass();
        pCaptureCameraStill.getClass();
    }

	/**
	 * Gives JNA the memory order of the structure: each name must match a public field exactly,
	 * and reordering, adding or dropping an entry moves every later function pointer to another
	 * offset, so native code would call the wrong function.
	 */
	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList(new String[]  {"pGetSupportedDeviceTypesProc",
					"pUpdateDeviceListProc",
					"pCanUseProc",
					"pDeviceAddedProc",
					"pDeviceLostProc",
					"pDeviceRemovedProc",
					"pGetDeviceTypeProc",
					"pGetDeviceParentProc",
					"pGetDeviceIdProc",
					"pGetDeviceDisplayNameProc",
					"pGetDeviceMakeProc",
					"pGetDeviceModelProc",
					"pGetDeviceSerialNumberProc",
					"pStartCaptureDeviceCapturingProc",
					"pGetCameraFrameProc",
					"pStopCaptureDeviceCapturingProc",
					"pIsCaptureDeviceCapturingProc",
					"pGetBiometricDeviceBiometricTypeProc",
					"pGetBiometricDeviceVendorIdProc",
					"pGetBiometricDeviceDeviceProductIdProc",
					"pIsBiometricDeviceSpoofDetectionSupportedProc",
					"pGetBiometricDeviceSpoofDetectionProc",
					"pSetBiometricDeviceSpoofDetectionProc",
					"pCancelBiometricDeviceProc",
					"pGetFScannerSupportedImpressionTypesProc",
					"pGetFScannerSupportedPositionsProc",
					"pCaptureFScannerProc",
					"pGetIrisScannerSupportedPositionsProc",
					"pCaptureIrisScannerProc",
					"pGetCaptureDeviceMediaType",
					"pGetCaptureDeviceFormats",
					"pGetCaptureDeviceCurrentFormat",
					"pSetCaptureDeviceCurrentFormat",
					"pGetMicrophoneSoundSample",
					"pStartBiometricDeviceSequence",
					"pEndBiometricDeviceSequence",
					"pIsConnectToDeviceSupported",
					"pGetConnectToDeviceParameters",
					"pConnectToDevice",
					"pDisconnectFromDevice",
					"pGetDeviceProperties",
					"pDevicePropertyChanged",
					"pIsCameraFocusSupported",
					"pIsCameraFocusRegionSupported",
					"pGetCameraFocusRegion",
					"pSetCameraFocusRegion",
					"pResetCameraFocus",
					"pFocusCamera",
					"pIsCameraStillCaptureSupported",
					"pGetCameraStillFormats",
					"pGetCameraCurrentStillFormat",
					"pSetCameraCurrentStillFormat",
					"pStartCameraCapturing",
					"pCaptureCameraStill"
				});
	}

	/**
	 * Each private interface below describes one native function signature; JNA maps the
	 * parameters of invoke onto the native call, so their types and order must stay in step with
	 * both the native side and the matching anonymous implementation above.
	 */
	private interface NDMInterfaceGetSupportedDeviceTypes extends NCallback {
		int invoke(IntByReference rValue);
	}

	/**
	 * Takes no arguments at all; only the int result crosses back to the caller.
	 */
	private interface NDMInterfaceUpdateDeviceList extends NCallback {
		int invoke();
	}

	/**
	 * pOtherPlugin arrives as an untyped pointer and the answer leaves through rValue.
	 */
	private interface NDMInterfaceCanUse extends NCallback {
		int invoke(Pointer pOtherPlugin, BooleanByReference rValue);
	}

	/**
	 * The added, lost and removed signatures are identical, with device, plugin and parameter
	 * pointers in the same order.
	 */
	private interface NDMInterfaceDeviceAdded extends NCallback {
		int invoke(Pointer pDevice, Pointer pPlugin, Pointer pParam);
	}

	private interface NDMInterfaceDeviceLost extends NCallback {
		int invoke(Pointer pDevice, Pointer pPlugin, Pointer pParam);
	}

	private interface NDMInterfaceDeviceRemoved extends NCallback {
		int invoke(Pointer pDevice, Pointer pPlugin, Pointer pParam);
	}

	private interface NDMInterfaceGetDeviceType extends NCallback {
		int invoke(Pointer pDevice, IntByReference rValue);
	}

	/**
	 * Two out-pointers receive the parent plugin and the parent handle, both set to null when
	 * there is no parent.
	 */
	private interface NDMInterfaceGetDeviceParent extends NCallback {
		int invoke(Pointer pDevice, PointerByReference rpParentPlugin, PointerByReference rpParentHandle);
	}

	/**
	 * The string getters share one shape: a device pointer in and a native string handle out
	 * through rhValue.
	 */
	private interface NDMInterfaceGetDeviceId extends NCallback {
		int invoke(Pointer pDevice, HNStringByReference rhValue);
	}

	private interface NDMInterfaceGetDeviceDisplayName extends NCallback {
		int invoke(Pointer pDevice, HNStringByReference rhValue);
	}

	private interface NDMInterfaceGetDeviceMake extends NCallback {
		int invoke(Pointer pDevice, HNStringByReference rhValue);
	}

	private interface NDMInterfaceGetDeviceModel extends NCallback {
		int invoke(Pointer pDevice, HNStringByReference rhValue);
	}

	private interface NDMInterfaceGetDeviceSerialNumber extends NCallback {
		int invoke(Pointer pDevice, HNStringByReference rhValue);
	}

	/**
	 * The capturing-changed callback is declared as a native procedure type so JNA can pass a
	 * function pointer in.
	 */
	private interface NDMInterfaceStartCaptureDeviceCapturing extends NCallback {
		int invoke(Pointer pDevice, NDMIsCaptureDeviceCapturingChangedProc pIsCapturingChanged, Pointer pParam);
	}

	/**
	 * The image is returned as an object handle through rhImage, which carries the extra reference
	 * taken by the implementation above.
	 */
	private interface NDMInterfaceGetCameraFrame extends NCallback {
		int invoke(Pointer pDevice, HNObjectByReference rhImage, Pointer pParam);
	}

	private interface NDMInterfaceStopCaptureDeviceCapturing extends NCallback {
		int invoke(Pointer pDevice, Pointer pParam);
	}

	private interface NDMInterfaceIsCaptureDeviceCapturing extends NCallback {
		int invoke(Pointer pDevice, BooleanByReference rValue, Pointer pParam);
	}

	private interface NDMInterfaceGetBiometricDeviceBiometricType extends NCallback {
		int invoke(Pointer pDevice, IntByReference rValue);
	}

	private interface NDMInterfaceGetBiometricDeviceVendorId extends NCallback {
		int invoke(Pointer pDevice, IntByReference rValue);
	}

	private interface NDMInterfaceGetBiometricDeviceProductId extends NCallback {
		int invoke(Pointer pDevice, IntByReference rValue);
	}

	private interface NDMInterfaceIsBiometricDeviceSpoofDetectionSupported extends NCallback {
		int invoke(Pointer pDevice, BooleanByReference rValue);
	}

	private interface NDMInterfaceGetBiometricDeviceSpoofDetection extends NCallback {
		int invoke(Pointer pDevice, BooleanByReference rValue);
	}

	private interface NDMInterfaceSetBiometricDeviceSpoofDetection extends NCallback {
		int invoke(Pointer pDevice, boolean value, Pointer pParam);
	}

	private interface NDMInterfaceCancelBiometricDevice extends NCallback {
		int invoke(Pointer pDevice, Pointer pParam);
	}

	/**
	 * A caller-owned output buffer and its capacity; the int return carries the value of
	 * NEnumArray.setObjectArray instead of a fixed 0.
	 */
	private interface NDMInterfaceGetFScannerSupportedImpressionTypes extends NCallback {
		int invoke(Pointer pDevice, Pointer pArValue, int valueLength);
	}

	private interface NDMInterfaceGetFScannerSupportedPositions extends NCallback {
		int invoke(Pointer pDevice, Pointer pArValue, int valueLength);
	}

	/**
	 * Sixteen parameters in native order, including the preview procedure and both the image
	 * buffer with its length and the rImageCount and rStatus outputs.
	 */
	private interface NDMInterfaceCaptureFScanner extends NCallback {
		int invoke(Pointer pDevice, HNObject hCaptureInfo, int impressionType, int nFPosition, Pointer arMissingPositions, int missingPositionCount, boolean automatic, int timeoutMilliseconds, Pointer pArhObjects, int objectCount, Pointer pArhImages, int imagesLength, IntByReference rImageCount, IntByReference rStatus, NDMPreviewFScannerProc pPreview, Pointer pParam);
	}

	private interface NDMInterfaceGetIrisScannerSupportedPositions extends NCallback {
		int invoke(Pointer pDevice, Pointer pArValue, int valueLength);
	}

	private interface NDMInterfaceCaptureIrisScanner extends NCallback {
		/**
		 * Fifteen parameters, one fewer than the finger-scanner capture because no impression type
		 * is passed.
		 */
		int invoke(Pointer pDevice, HNObject hCaptureInfo, int nEPosition, Pointer arMissingPositions, int missingCaptureCount, boolean automatic, int timeoutMilliseconds, Pointer pArhObjects, int objectCount, Pointer pArhImages, int imagesLength, IntByReference rImageCount, IntByReference rStatus, NDMPreviewIrisScannerProc pPreview, Pointer pParam);
	}

	private interface NDMInterfaceGetCaptureDeviceMediaType extends NCallback {
		int invoke(Pointer pDevice, IntByReference rValue);
	}

	/**
	 * parhFormats receives an array pointer and pFormatCount its length, both filled by
	 * NObjectArray.detach.
	 */
	private interface NDMInterfaceGetCaptureDeviceFormats extends NCallback {
		int invoke(Pointer pDevice, PointerByReference parhFormats, IntByReference pFormatCount);
	}

	private interface NDMInterfaceGetCaptureDeviceCurrentFormat extends NCallback {
		int invoke(Pointer pDevice, HNObjectByReference rhFormat);
	}

	/**
	 * The format arrives as an object handle; the same shape serves the still-format setter
	 * further down.
	 */
	private interface NDMInterfaceSetCaptureDeviceCurrentFormat extends NCallback {
		int invoke(Pointer pDevice, HNObject hFormat, Pointer pParam);
	}

	private interface NDMInterfaceGetMicrophoneSoundSample extends NCallback {		
		int invoke(Pointer pDevice, HNObjectByReference rhSoundBuffer, Pointer pParam);
	}

	private interface NDMInterfaceStartBiometricDeviceSequence extends NCallback {
		int invoke(Pointer pDevice, Pointer pParam);
	}

	private interface NDMInterfaceEndBiometricDeviceSequence extends NCallback {
		int invoke(Pointer pDevice, Pointer pParam);
	}

	/**
	 * Plugin-level query with no device argument, like the supported-types and device-list
	 * entries.
	 */
	private interface NDMInterfaceIsConnectToDeviceSupported extends NCallback {
		int invoke(BooleanByReference rValue);
	}

	private interface NDMInterfaceGetConnectToDeviceParameters extends NCallback {
		int invoke(PointerByReference parhParameters, IntByReference rParameterCount);
	}

	/**
	 * phDevice receives the connected device's handle, or null when the implementation returns no
	 * device.
	 */
	private interface NDMInterfaceConnectToDevice extends NCallback {
		int invoke(HNObject hParameters, PointerByReference phDevice, Pointer pParam);
	}

	private interface NDMInterfaceDisconnectFromDevice extends NCallback {
		int invoke(Pointer pDevice, Pointer pParam);
	}

	private interface NDMInterfaceGetDeviceProperties extends NCallback {
		int invoke(Pointer pDevice, PointerByReference parhProperties, IntByReference rPropertyCount);
	}

	/**
	 * The property name arrives as a native string handle and is converted before forwarding.
	 */
	private interface NDMInterfaceDevicePropertyChanged extends NCallback {
		int invoke(Pointer pDevice, Pointer pPlugin, HNString hPropertyName, Pointer pParam);
	}

	private interface NDMInterfaceIsCameraFocusSupported extends NCallback {
		int invoke(Pointer pDevice, BooleanByReference rValue);
	}

	private interface NDMInterfaceIsCameraFocusRegionSupported extends NCallback {
		int invoke(Pointer pDevice, BooleanByReference rValue);
	}

	/**
	 * pValue is an NRectFData structure the callback fills, with rHasValue saying whether it holds
	 * a region.
	 */
	private interface NDMInterfaceGetCameraFocusRegion extends NCallback {
		int invoke(Pointer pDevice, NRectFData pValue, BooleanByReference rHasValue);
	}

	private interface NDMInterfaceSetCameraFocusRegion extends NCallback {
		int invoke(Pointer pDevice, NRectFData pValue, Pointer pParam);
	}

	private interface NDMInterfaceResetCameraFocus extends NCallback {
		int invoke(Pointer pDevice, Pointer pParam);
	}

	/**
	 * Focusing and still capture both report an NBiometricStatus as a plain int through rStatus.
	 */
	private interface NDMInterfaceFocusCamera extends NCallback {
		int invoke(Pointer pDevice, IntByReference rStatus, Pointer pParam);
	}

	private interface NDMInterfaceIsCameraStillCaptureSupported extends NCallback {
		int invoke(Pointer pDevice, BooleanByReference rValue);
	}

	private interface NDMInterfaceGetCameraStillFormats extends NCallback {
		int invoke(Pointer pDevice, PointerByReference parhFormats, IntByReference pFormatCount);
	}

	private interface NDMInterfaceGetCameraCurrentStillFormat extends NCallback {
		int invoke(Pointer pDevice, HNObjectByReference rhFormat);
	}

	private interface NDMInterfaceSetCameraCurrentStillFormat extends NCallback {
		int invoke(Pointer pDevice, HNObject hFormat, Pointer pParam);
	}

	/**
	 * Takes two native procedures, one for capturing-state changes and one for captured stills,
	 * followed by pParam.
	 */
	private interface NDMInterfaceStartCameraCapturing extends NCallback {
		int invoke(Pointer pDevice, NDMIsCaptureDeviceCapturingChangedProc pIsCapturingChanged, NDMCameraStillCapturedProc pStillCaptured, Pointer pParam);
	}

	private interface NDMInterfaceCaptureCameraStill extends NCallback {
		int invoke(Pointer pDevice, IntByReference rStatus, Pointer pParam);
	}

}
