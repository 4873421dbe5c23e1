/*
 * Holds the single configuration object of the application: settings read from the app's
 * properties, plus a tag, trial counters, model names and saved cameras kept in the "prefs" record
 * store. init builds the instance, loads the stored key/value table, fills fields from it, counts
 * a start when a trial is configured and adds demo cameras. Most static getters read through
 * instance, so they need init to have run first. savePreferences turns fields, models and inactive
 * cameras back into one key/value table and writes it as record 1, using numbered keys such as
 * mod_i and c_i with a count key beside each list.
 */
package unnamed;

import com.lantevio.sajelet.Sajelet;

import com.alberia.carboncalculator.StateSnapshot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class AppConfig {
	/**
	 * Set once by init and cleared by reset; the static getters read through it.
	 */
	private static AppConfig instance;
	private boolean enabled = true;
	private Sajelet app;
	/**
	 * Model names in load order; both init and saveModels stop at 100 entries.
	 */
	private Vector models = new Vector();
	/**
	 * Cameras keyed by label, so labels are unique; addCamera refuses a label that is already
	 * present.
	 */
	private Hashtable cameras = new Hashtable();
	private StateSnapshot currentCamera;
	
	/**
	 * Milliseconds since the epoch when the trial ends; 0 means not yet started, and
	 * isTrialAllowed sets it on the first check.
	 */
	private long timeBombEndDate = 0;
	/**
	 * Raised once per init while a trial is configured; isTrialAllowed refuses at 30 or more.
	 */
	private int timeBombNumStarts = 0;
	
	/**
	 * Empty or null means no subscription for hasSubscription.
	 */
	private String subscription = "";
	private String tag = "";
	
	public static String getTimeStamp() {
		return instance.getAppProperty("X-TimeStamp", "").trim();
	}
	
	public static AppConfig getInstance() {
		return instance;
	}
	
	/**
	 * Reads at most nine names, Democam1 through Democam9, because the loop ends before 10. If
	 * only 1, 2 and 4 are set, it returns two names and never reaches 4.
	 */
	private static Vector getDemoCameraNames() {
		Vector result = new Vector();
		int i = 1;
		String s = "";
		while (i < 10) {
			/**
			 * Names are read from X-AlbeRia-Democam1 onward,
			 * stopping at the first empty one
			 */
			s = instance.getAppProperty("X-AlbeRia-Democam" + i, "").trim();
			if (!s.equals("")) {
				result.addElement(s);
			} else {
				break;
			}
			i++;
		}
		return result;
	}
	
	public static String getSubscriptionUrl() {
		return instance.getAppProperty("X-AlbeRia-SubscriptionURL", "http://203.0.113.10:8090/subscription/service").trim();
	}
	
	public static String getPort() {
		return instance.getAppProperty("X-AlbeRia-Port", "8080").trim();
	}
	
	public static String getServer() {
		return instance.getAppProperty("X-AlbeRia-Server", "203.0.113.20").trim();
	}
	
	public static String getSubscriptionFlag() {
		return instance.getAppProperty("X-AlbeRia-Subscription", "false").trim();
	}
	
	/**
	 * Returns days trial is valid for
	 * If X-AlbeRia-TimeBombDelayDays is 0, 
	 * trial time is not limited
	 */
	private static int getTimeBombDelayDays() {
		// A missing property gives "0", and any value that is not a positive integer, such as
		// "abc" or "-3", ends as -1, so callers only see a positive day count or -1.
		String s = instance.getAppProperty("X-AlbeRia-TimeBombDelayDays", "0").trim();
		int days = -1;
		try {
			days = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// ignore
		}
		if (days > 0) {
			return days;
		}
		return -1;
	}
	
	public static String getUserLogin() {
		return instance.getAppProperty("X-AlbeRia-UserLogin", "").trim();
	}

	/**
	 * Runs only while instance is null, so a second call keeps the existing state; reset clears
	 * instance to force a reload. Preferences must be loaded before any field is read from them,
	 * and every lookup falls back to the app property of the same key and then to the field's
	 * current value.
	 */
	static void init(Sajelet app) throws IOException, RecordStoreException {
		if (instance == null) {
			instance = new AppConfig(app);
			
			Hashtable prefs = instance.loadPreferences();
			AppConfig c = instance;
			
			c.tag = c.getStringProperty("tt", c.tag, prefs);
			
			// A stored value that is not a number sets the end date to 0, which isTrialAllowed
			// treats as a trial not yet started.
			try {
				c.timeBombEndDate = 
					Long.parseLong(
						c.getStringProperty(
							"timeBombEndDate",
							Long.toString(c.timeBombEndDate),
							prefs));
			} catch (NumberFormatException e) {
				c.timeBombEndDate = 0L;
			}
			
			try {
				c.timeBombNumStarts = 
					Integer.parseInt(
						c.getStringProperty(
							"timeBombNumStarts",
							Integer.toString(c.timeBombNumStarts),
							prefs));
			} catch (NumberFormatException e) {
				c.timeBombNumStarts = 0;
			}
			
			c.models.removeAllElements();
			int modelsNum = c.getIntProperty("h", 0, prefs);
			String t = "Loading models: " + modelsNum;
			// The count under "h" is trusted only up to 100, and a missing mod_i entry is skipped
			// without shifting the rest.
			for (int i = 0; i < modelsNum && i < 100; i++) {
				String modelName = c.getStringProperty("mod_" + i, null, prefs);
				if (modelName != null) {
					c.models.addElement(modelName);
					t = "Loaded model: " + modelName;
				}
			}
			
			c.loadCameras(c.cameras, prefs);
			
			// Each init while a trial is configured counts one start and saves at once, so the
			// count is stored even if the app exits soon after.
			if (isTrialValid()) {
				instance.timeBombNumStarts++;		
				instance.savePreferences(true);
			}
			
			/**
			 * getDemoCameraNames return 0-n names, or empty vector in case no property was defined
			 */
			Vector vdemoNames = getDemoCameraNames();
			if (!vdemoNames.isEmpty()) {
				StateSnapshot democamera;
				String cam;
				// Demo labels run DemoCamera1, DemoCamera2 and so on in property order, and the
				// property value goes into notes.
				int i = 1;
				for (Enumeration en = vdemoNames.elements(); en.hasMoreElements();) {
					cam = (String) en.nextElement();
					democamera = StateSnapshot.create();
					democamera.label = "DemoCamera" + i;
					
					democamera.extra = "cvc";
					democamera.path = "";
					democamera.owner = "0";
					democamera.tag = "0";
					democamera.url = "null";
					democamera.notes = cam;
					democamera.active = true;
					// Demo cameras are marked active and saveCameras writes only inactive ones, so
					// they are rebuilt from the properties on each init; a label that clashes with
					// a stored camera is not added.
					AppConfig.instance.addCamera(democamera);
					i++;
				}
			}
		}
	}
	
	/**
	 * Deletes the whole "prefs" store and rebuilds the instance from the app properties alone;
	 * failures in both steps are swallowed, so instance stays null if init throws.
	 */
	public static void reset(Sajelet app) {
		instance = null;
		try {
			RecordStore.deleteRecordStore("prefs");
		} catch (Exception e) {
			// ignore
		}
		try {
			init(app);
		} catch (Exception e) {
		
		}
	}
	
	private AppConfig(Sajelet app) {
		this.app = app;
	}
	
	/**
	 * Returns false and leaves the table unchanged when the label is taken; otherwise stores a new
	 * snapshot filled by copyFrom(s) rather than s itself.
	 */
	public final boolean addCamera(StateSnapshot s) {
		StateSnapshot camera = (StateSnapshot) this.cameras.get(s.label);
		if (camera != null) {
			StateSnapshot copy = StateSnapshot.create();
			copy.copyFrom(camera);
			return false;
		}
		
		camera = StateSnapshot.create();
		camera.copyFrom(s);
		this.cameras.put(camera.label, camera);
		return true;
	}
	
	/**
	 * The low 16 bits of the current time are cleared before a random long is added, with overflow
	 * wrapping, so the decimal result may be negative. For example, a time of 0x12345678 becomes
	 * 0x12340000 before the random part.
	 */
	public static String createUniqueId() {
		Random random = new Random();
		long serno = (System.currentTimeMillis() >>> 16) << 16;
		serno += random.nextLong();
		return serno + "";
	}
	
	public final Vector getModels() {
		return this.models;
	}
	
	public final Enumeration getCameras() {
		return this.cameras.elements();
	}
	
	public final StateSnapshot getCurrentCamera() {
		return this.currentCamera;
	}

	/**
	 * Returns -1 when no trial is configured; otherwise whole days left until timeBombEndDate,
	 * rounded toward zero, with 0 or less raised to 1. For example, 36 hours left gives 1, and a
	 * past or unset end date also gives 1.
	 */
	public final int getRemainingDays() {
		if (!isTrialValid()) {
			return -1;
		}
		final int msPerDay = 86400000;
		int delay = getTimeBombDelayDays();
		int days = (int) ((this.timeBombEndDate - System.currentTimeMillis()) / msPerDay);
		if (days <= 0) {
			days = 1;
		}
		return days;
	}
	
	/**
	 * Starts from one more than the number of labels beginning with MyCamera, then counts up until
	 * a free name is found. With MyCamera1 and MyCamera3 stored, it tries MyCamera3, finds it
	 * taken, and returns MyCamera4.
	 */
	public final String nextCameraName() {
		int i = 1;
		StateSnapshot c = null;
		
		Enumeration en = this.cameras.elements();
		while (en.hasMoreElements()) {
			c = (StateSnapshot) en.nextElement();
			if (c.label.startsWith("MyCamera")) {
				i++;
			}
		}
		
		StringBuffer sb = new StringBuffer("MyCamera");
		sb.append(i);
		while (true) {
			/**
			 * checks if there is an object with this name
			 */
			String name = sb.toString();
			c = (StateSnapshot) this.cameras.get(name);
			if (c == null) {
				return name;
			}
			i++;
			// The buffer is emptied and rebuilt so each pass tests exactly MyCamera followed by
			// the new number.
			sb.delete(0, sb.length());
			sb.append("MyCamera");
			sb.append(i);
		}
	}

	/**
	 * A missing or non-numeric value returns defval.
	 */
	private int getIntProperty(String name, int defval, Hashtable properties) {
		String s = getStoredProperty(name, properties);
		if (s != null) {
			try {
				defval = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				// ignore
			}
		}
		return defval;
	}
	
	public static String getDefaultModel() {
		return "cvc";
	}
	
	/**
	 * Looks in the loaded table first; on a miss it asks the app and stores a non-null answer in
	 * the same table, so the caller's table changes and later lookups of that key no longer ask
	 * the app.
	 */
	private String getStoredProperty(String name, Hashtable properties) {
		String s = (String) properties.get(name);
        if (s == null && (app != null)) {
			// fall back to the application property and keep it in the table
			s = app.getAppProperty(name);
			if (s != null) {
				properties.put(name, s);
			}
        }
        return s;
	}
	
	/**
	 * Falls back to defaultValue when app is null or the property is missing; callers trim the
	 * result.
	 */
	private String getAppProperty(String key, String defaultValue) {
        String value;
        if (app != null) {
            value = app.getAppProperty(key);
            if (value == null) {
                value = defaultValue;
            }
        
        } else {
            value = defaultValue;
        }

        return value;
	}

	/**
	 * Counts cameras with active false, the same set that saveCameras writes.
	 */
	public final int countUnsavedCameras() {
		int i = 0;
		Enumeration en = this.cameras.elements();
		while (en.hasMoreElements()) {
			StateSnapshot c = (StateSnapshot) en.nextElement();
			if (!c.active) {
				i++;
			}
		}
		return i;
	}
	
	private String getStringProperty(String name, String defval, Hashtable properties) {
		String s = getStoredProperty(name, properties);
		if (s == null) {
			return defval;
		}
		return s.toString();
	}	

	/**
	 * Any non-empty string counts, even one made only of spaces.
	 */
	public final boolean hasSubscription() {
		if (this.subscription == null) {
			return false;
		} else if (this.subscription.toLowerCase().compareTo("") == 0) {
			return false;
		}
		return true;
	}
	
	public final String getTag() {
		return this.tag;
	}
	
	/**
	 * True only when the delay property holds a positive day count.
	 */
	public static boolean isTrialValid() {
		int delay = getTimeBombDelayDays();
		String t = "Days for trial version: " + delay;
		if (delay > 0) {
			return true;
		}
		return false;
	}		
	
	/**
	 * Returns true if trial period or no. of runs is not exceeded, false otherwise
	 */
	public final boolean isTrialAllowed() {
		if (!isTrialValid()) {
			/**
			 * No trial configured: nothing to check
			 */
			return true;
		}
		int delay = getTimeBombDelayDays();
		
		// An end date of 0 or less means the first check since setup or reset: the end is set
		// delay days from now and saved at once, so later starts measure from the same point. A
		// delay of 7 sets now plus 604800000 ms.
		if (this.timeBombEndDate <= 0) {
			this.timeBombEndDate = System.currentTimeMillis() + (delay * 86400000L);
			instance.savePreferences(true);		
			return true;
			
		} else {
			// Before the end date the start count decides, so 30 or more starts refuse even with
			// days left.
			if (this.timeBombEndDate > System.currentTimeMillis()) {
				final int daysLeft = 
					(int) ((this.timeBombEndDate - System.currentTimeMillis()) / 86400000L);
					String t = "Days left for trial version: " + ((daysLeft <= 0) ? 1 : daysLeft);
					t = "Num Starts left for trial version: " + this.timeBombNumStarts;

					if (this.timeBombNumStarts >= 30) {
						return false;
					}
					return true;
					
			} else {				
				// Past the end date, the trial is refused whatever the start count.
				return false;				
			}			
		}
	}
	
	/**
	 * Checks label, url, tag and owner for emptiness in that order and returns the first message,
	 * then rejects a label already in cameras; null means valid. All four fields must be non-null,
	 * since compareTo is called on them.
	 */
	public final String validateCamera(StateSnapshot c) {
		if (c.label.compareTo("") == 0) {
			return "Camera name too short";
		} else if (c.url.compareTo("") == 0) {
			return "Invalid URL for camera";
		} else if (c.tag.compareTo("") == 0) {
			return "Invalid port for camera";
		} else if (c.owner.compareTo("") == 0) {
			return "Error with camera setup: please select camera model and then add camera";
		}
		StateSnapshot camera = null;
		Enumeration en = this.cameras.elements();
		while (en.hasMoreElements()) {
			camera = (StateSnapshot) en.nextElement();
			if (camera.label.compareTo(c.label) == 0) {
				return "Duplicate camera name";
			}
		}
		return null; // no error message
	}
	
	/**
	 * Returns an empty table when the store list is empty, "prefs" is absent or it holds no
	 * records. Record 1 holds an int count followed by that many UTF key/value pairs. Any failure
	 * is thrown on unchanged through rethrow, while the finally block still closes the stream and
	 * the store.
	 */
	private synchronized Hashtable loadPreferences() {
		Hashtable result = new Hashtable();
		DataInputStream in = null;
		RecordStore rs = null;
		boolean redo = false;
		try {
			String[] stores = RecordStore.listRecordStores();
			if (stores == null) {
				return result;
			}
			String t = "********* records! " + stores.length;
			if (stores.length <= 0) {
				return result;
			}
			for (int idx = 0; idx < stores.length; idx++) {
				// A null entry ends the search with an empty table.
				if (stores[idx] == null) {
					return result;
				}
				if (stores[idx].compareTo("prefs") == 0) {
					redo = true;
					break;
				}
			}
			if (!redo) {
				return result;
			}
			rs = RecordStore.openRecordStore("prefs", false);
			if (rs.getNumRecords() == 0) {
				return result;
			}
			// Only record 1 is read, because savePreferences keeps everything in that single
			// record.
			byte[] data = rs.getRecord(1);
			if (data != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				in = new DataInputStream(bais);
				int number = in.readInt();
				for (int i = 0; i < number; i++) {
					String key = in.readUTF();
					String value = in.readUTF();
					t = "********* loading " + key + " = "
							+ value;
					result.put(key, value);
				}
			}
		} catch (Throwable tr) {
			throw rethrow(tr);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreNotOpenException r) {
					r.printStackTrace();
				} catch (RecordStoreException r) {
					r.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Uses dp_ as the count and reads indexes 1 up to that count, never past 59. For each index,
	 * the c_, ip_, po_, ty_, cu_ and cp_ keys fill label, url, tag, owner, path and extra, and
	 * missing values become "". A repeated label replaces the earlier entry.
	 */
	private void loadCameras(Hashtable cams, Hashtable prefs) {
		cams.clear();
		
		StateSnapshot volatile_camera = null;
		int connectedCams = this.getIntProperty("dp_", 0, prefs);
		String cameraName = null;
		String t = "Loading cameras: " + connectedCams;
		for (int i = 1; i < 60 && i <= connectedCams; i++) {
			cameraName = this.getStringProperty("c_" + i, null, prefs);
			if (cameraName == null && 
					cameraName.compareTo("") == 0) {
				continue;
			}
			volatile_camera = StateSnapshot.create();
			t = "Loading camera: " + cameraName;
			volatile_camera.label = cameraName;
			volatile_camera.url = this.getStringProperty("ip_" + i, "", prefs);
			volatile_camera.tag = this.getStringProperty("po_" + i, "", prefs);
			volatile_camera.owner = this.getStringProperty("ty_" + i, "", prefs);
			volatile_camera.path = this.getStringProperty("cu_" + i, "", prefs);
			volatile_camera.extra = this.getStringProperty("cp_" + i, "", prefs);
			cams.put(volatile_camera.label, volatile_camera);
		}
	}

	/**
	 * Builds a new table on each call, so only what the current fields, models and inactive
	 * cameras produce is written. The format matches loadPreferences: a count, then UTF key/value
	 * pairs. Errors are printed and swallowed, so callers cannot tell whether a save failed.
	 */
	public final synchronized void savePreferences(boolean startonly) {
		Hashtable config = new Hashtable();
		AppConfig c = this;
		
		c.putString("tt", c.tag, config);
		c.putString("timeBombEndDate", Long.toString(c.timeBombEndDate), config);
		c.putString("timeBombNumStarts", Integer.toString(c.timeBombNumStarts), config);
		
		c.saveModels(c.models, config);
		c.saveCameras(c.cameras, config);	
		
		RecordStore rs = null;
		DataOutputStream out = null;
		try {
			String t;
			byte[] data = null;
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				out = new DataOutputStream(baos);
				out.writeInt(config.size());
				{
					for (Enumeration keys = config.keys(); keys
							.hasMoreElements();) {
						String key = (String) keys.nextElement();
						String value = config.get(key).toString();
						out.writeUTF(key);
						out.writeUTF(value);
						t = "********* saving " + key + " = "
								+ value;
					}
				}
				data = baos.toByteArray();
			}
			rs = RecordStore.openRecordStore("prefs", true);
			int rid = 0;
			// The first save creates record 1 with addRecord, and later saves overwrite it, so the
			// store keeps one record.
			if (rs.getNumRecords() == 0) {
				rid = rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			t = "********* saved " + rid;
			int rsize = rs.getNumRecords();
			t = "Num: " + rsize;
			int recordsize = rs.getRecordSize(1);
			t = "size: " + recordsize;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreNotOpenException r) {
					r.printStackTrace();
				} catch (RecordStoreException r) {
					r.printStackTrace();
				}
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes at most 100 names as mod_0 upward and the number written under "h", the keys init
	 * reads.
	 */
	private void saveModels(Vector models, Hashtable prefs) {
		Enumeration en = models.elements();
		int i = 0;
		String s;
		while (en.hasMoreElements() && i < 100) {
			s = (String) en.nextElement();
			putString("mod_" + (i++), s, prefs);
		}
		putInt("h", i, prefs);
	}
	
	/**
	 * Writes only inactive cameras, numbered from 1 without gaps, and stores that number under
	 * dp_. Three cameras with one active give c_1, c_2 and dp_ = 2. Numbering follows Hashtable
	 * order, so it may differ between saves.
	 */
	private void saveCameras(Hashtable cameras, Hashtable prefs) {
		Enumeration en = cameras.elements();
		StateSnapshot c = null;
		int index = 1;
		while (en.hasMoreElements()) {
			c = (StateSnapshot) en.nextElement();
			if (!c.active) {
				putString("c_" + index, c.label, prefs);
				putString("ip_" + index, c.url, prefs);
				putString("po_" + index, c.tag, prefs);
				putString("ty_" + index, c.owner, prefs);
				putString("cu_" + index, c.path, prefs);
				putString("cp_" + index, c.extra, prefs);
				
				index++;
			}
		}
		putInt("dp_", index - 1, prefs);
	}

	/**
	 * Refills the existing vector instead of replacing it, so a reference taken from getModels
	 * sees the new list.
	 */
	public final void setModels(Vector models) {
		this.models.removeAllElements();
		String s = null;

		for (Enumeration en = models.elements(); en.hasMoreElements();) {
			s = (String) en.nextElement();
			this.models.addElement(s);
		}
	}

	public final void setCurrentCamera(StateSnapshot c) {
		this.currentCamera = c;
	}
	
	private void putInt(String name, int value, Hashtable properties) {
		String v = Integer.toString(value);
		putString(name, v, properties);
	}

	private synchronized boolean putString(String name, String value, Hashtable properties) {
		if (name == null && value == null) {
			return false;
		}
		properties.put(name, value);
		return true;
	}

	public final void setSubscription(String s) {
		this.subscription = s;
		String t = "subscription: " + this.subscription;
	}

	public final void setTag(String t) {
		this.tag = t;
	}

	/**
	 * Rethrows the given throwable unchanged, also when it is a checked exception.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked, so the throwable passes through even when checked. The
		// RuntimeException return type lets callers write throw rethrow(t) so that the path
		// visibly ends.
		throw (T) thrown;
	}
}
