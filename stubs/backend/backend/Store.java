// Stand-in for the app's backend: the records it holds (loaded from seed.json) and the work done on them.
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** All records of the stand-in, in memory. Not thread-safe: Backend calls it under one lock. */
final class Store {

    /** A failed call: the envelope carries this error code and no Result. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code) { super(null, null, false, false); this.code = code; }
    }

    static final class Rec { JSONObject data; String created, updated; }
    static final class Agency { JSONObject app; JSONArray employees; final Map<String, TreeMap<Integer, Rec>> recs = new HashMap<>(); }
    static final class Blob { byte[] bytes; String type; JSONObject info; }
    /** A logged-in user: token -> user and agency. */
    record Session(JSONObject user, Agency agency, int employeeId) {}

    static final String[] KINDS = {"Properties", "Persons", "Events", "Leads", "Opportunities", "Notes"};
    static final Map<String, String> ID_KEY = Map.of("Properties", "PropertyID", "Persons", "PersonID", "Events", "EventID",
            "Leads", "LeadID", "Opportunities", "OpportunityID", "Notes", "NoteID");
    /** ObjectType values of the app (1 property, 2 person, 3 lead, 4 event, 5 opportunity). */
    static final Map<String, Integer> OBJECT_TYPE = Map.of("Properties", 1, "Persons", 2, "Leads", 3, "Events", 4, "Opportunities", 5);
    /** ObjectName of a note -> ObjectType of what it is about. */
    static final Map<String, Integer> NOTE_OBJECT = Map.of("Realestate", 1, "Entity", 2, "Event", 4, "Lead", 5);
    /** Location slots by LocationLevelID (there is no level 1). */
    static final String[] LEVEL_KEYS = {"Country", null, "District", "Municipality", "CivilParish", "Zone"};
    /** Id keys of metadata items; an object holding one of these and no Name gets the item's missing keys. */
    static final String[] FILL_KEYS = {"MetaFeatureID", "FeaturePropertyID", "PropertyTypeID", "MasterPropertyTypeID", "PriceID",
            "BusinessID", "ConditionID", "ConservationID", "AvailabilityID", "FeatureClassID", "MasterLeadTypeID", "LeadTypeID",
            "PersonContactTypeID", "PersonContactPlaceID", "EventStatusID", "EventTypeID", "LeadOriginID", "LeadSubOriginID",
            "LeadTimelineID", "LabelID", "RoleID"};
    /** Nested references that the seed may give as a bare id: key -> {kind, fields to answer (null = whole record)}. */
    static final Map<String, String[]> REFS = Map.of("Client", new String[]{"Persons", null}, "Owner", new String[]{"Persons", null},
            "Informer", new String[]{"Persons", null}, "AssociatedPerson", new String[]{"Persons", null},
            "Property", new String[]{"Properties", "Reference"}, "AssociatedProperty", new String[]{"Properties", "Reference"},
            "AssociatedOpportunity", new String[]{"Opportunities", "Name,Title"});
    /** Nested Person objects that are employees of the agency (PersonID = EmployeeID). */
    static final List<String> EMPLOYEE_REFS = List.of("AssignedUser", "CreationUser", "Broker", "Salesman");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final String SEED_DATE = "2024-01-01T09:00:00";

    final String base;
    final JSONArray users, metaVersions;
    final JSONObject meta;
    JSONObject latest;
    final Map<Integer, Agency> agencies = new LinkedHashMap<>();
    final Map<Integer, JSONObject> locations = new LinkedHashMap<>();
    final Map<String, Map<Integer, JSONObject>> index = new HashMap<>();
    final Map<String, Blob> media = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final List<JSONObject> outbox = new ArrayList<>();
    private int nextId = 10000;

    Store(Path seedFile, String base) throws Exception {
        this.base = base;
        JSONObject seed = new JSONObject(Files.readString(seedFile));
        users = seed.getJSONArray("Users");
        metaVersions = seed.getJSONArray("MetaVersions");
        meta = seed.getJSONObject("Meta");
        latest = seed.getJSONObject("Updates");
        for (JSONObject loc : objects(seed.getJSONArray("Locations"))) addLocation(loc, 0);
        for (String k : names(meta)) indexMeta(meta.get(k));
        indexMeta(seed.getJSONArray("LeadTimelines"));
        for (JSONObject entry : objects(seed.getJSONArray("Agencies"))) {
            Agency a = new Agency();
            a.app = entry.getJSONObject("Application");
            a.employees = entry.getJSONArray("Employees");
            normalize(a.app, true);
            for (JSONObject portal : objects(a.app.optJSONArray("Portals"))) {
                String logo = portal.optString("LogoURL");
                if (!logo.isEmpty() && !logo.contains("://")) portal.put("LogoURL", seedImage(logo, 0).info.getString("URLOriginal"));
            }
            for (String kind : KINDS) {
                TreeMap<Integer, Rec> m = new TreeMap<>();
                for (JSONObject o : objects(entry.optJSONArray(kind))) {
                    Rec r = new Rec();
                    r.data = normalize(o, true);
                    r.created = o.optString("CreationDate", SEED_DATE);
                    r.updated = o.optString("UpdateDate", r.created);
                    m.put(o.getInt(ID_KEY.get(kind)), r);
                }
                a.recs.put(kind, m);
            }
            agencies.put(a.app.getInt("ApplicationID"), a);
        }
    }

    int newId() { return nextId++; }

    static String now() { return LocalDateTime.now().format(DATE); }

    // ---------------------------------------------------------------- accounts

    JSONObject user(String email) {
        for (JSONObject u : objects(users)) if (u.optString("Email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    Session session(String token, int applicationId) throws JSONException {
        Session s = sessions.get(token);
        if (s == null || s.agency.app.getInt("ApplicationID") != applicationId) throw new Fail(Backend.UNAUTHORIZED);
        return s;
    }

    Session openSession(String token, JSONObject user, Agency a) throws JSONException {
        int employeeId = 0;
        for (JSONObject e : objects(a.employees)) if (e.optInt("SecurityUserID") == user.getInt("SecurityUserID")) employeeId = e.getInt("EmployeeID");
        Session s = new Session(user, a, employeeId);
        sessions.put(token, s);
        return s;
    }

    /** The agency as EgoApplication JSON, with each portal's PublishedProperties counted from the properties. */
    JSONObject appJson(Agency a) throws JSONException {
        JSONObject app = copy(a.app);
        for (JSONObject portal : objects(app.optJSONArray("Portals"))) {
            int n = 0;
            for (Rec r : a.recs.get("Properties").values())
                for (JSONObject p : objects(r.data.optJSONArray("Portals"))) if (p.optInt("PortalID") == portal.getInt("PortalID")) n++;
            portal.put("PublishedProperties", n);
        }
        return app;
    }

    // ---------------------------------------------------------------- records

    /** The record as answered: a copy, with bare references and metadata ids filled in. */
    JSONObject expand(Agency a, String kind, JSONObject rec) throws JSONException {
        JSONObject o = copy(rec);
        if (!kind.equals("Notes")) o.put("Application", new JSONObject().put("ApplicationID", a.app.getInt("ApplicationID")).put("Name", a.app.getString("Name")));
        resolveRefs(a, o);
        Map<String, Map<Integer, JSONObject>> idx = new HashMap<>(index);
        idx.put("LabelID", byId(a.app.optJSONArray("Labels"), "LabelID"));
        idx.put("RoleID", byId(a.app.optJSONArray("Roles"), "RoleID"));
        fill(o, idx);
        return o;
    }

    private void resolveRefs(Agency a, JSONObject o) throws JSONException {
        for (String key : names(o)) {
            Object v = o.get(key);
            if (v instanceof JSONArray arr) { for (JSONObject x : objects(arr)) resolveRefs(a, x); continue; }
            if (!(v instanceof JSONObject ref)) continue;
            String[] target = REFS.get(key);
            if (ref.length() == 1 && target != null && ref.has(ID_KEY.get(target[0]))) {
                Rec r = a.recs.get(target[0]).get(ref.optInt(ID_KEY.get(target[0])));
                if (r != null && target[1] == null) { o.put(key, expand(a, target[0], r.data)); continue; }
                if (r != null) for (String f : target[1].split(",")) ref.put(f, r.data.opt(f));
            } else if (ref.length() == 1 && ref.has("PersonID") && EMPLOYEE_REFS.contains(key)) {
                JSONObject e = employee(a, ref.getInt("PersonID"));
                if (e != null) ref.put("Name", e.getString("Name"));
            } else if (ref.length() == 1 && ref.has("EmployeeID") && key.equals("Employee")) {
                JSONObject e = employee(a, ref.getInt("EmployeeID"));
                if (e != null) o.put(key, copy(e));
            }
            resolveRefs(a, ref);
        }
    }

    static JSONObject employee(Agency a, int employeeId) {
        for (JSONObject e : objects(a.employees)) if (e.optInt("EmployeeID") == employeeId) return e;
        return null;
    }

    /** Fills objects that carry only a metadata id (e.g. {"EventTypeID": 1}) with that item's keys. */
    private static void fill(Object node, Map<String, Map<Integer, JSONObject>> idx) throws JSONException {
        if (node instanceof JSONArray arr) { for (int i = 0; i < arr.length(); i++) fill(arr.opt(i), idx); return; }
        if (!(node instanceof JSONObject o)) return;
        if (!o.has("Name")) {
            for (String k : FILL_KEYS) {
                if (!o.has(k)) continue;
                JSONObject item = idx.getOrDefault(k, Map.of()).get(o.optInt(k));
                if (item != null) for (String f : names(item)) if (!o.has(f)) o.put(f, copyValue(item.get(f)));
                break;
            }
        }
        for (String k : names(o)) fill(o.get(k), idx);
    }

    private void indexMeta(Object node) throws JSONException {
        if (node instanceof JSONArray arr) { for (int i = 0; i < arr.length(); i++) indexMeta(arr.opt(i)); return; }
        if (!(node instanceof JSONObject o)) return;
        for (String k : FILL_KEYS) if (o.has(k) && o.has("Name")) { index.computeIfAbsent(k, x -> new HashMap<>()).put(o.getInt(k), o); break; }
        for (String k : names(o)) indexMeta(o.get(k));
    }

    /**
     * Brings a record (seed or saved) to the server's form: locations completed from the tree,
     * media bound to stored media (URLLocal dropped), new ids for negative nested ids.
     */
    JSONObject normalize(JSONObject o, boolean seeding) throws JSONException {
        for (String key : names(o)) {
            Object v = o.get(key);
            if (v instanceof JSONObject x) {
                if (key.equals("Location")) completeLocation(x);
                if (x.has("MediaUID") || x.has("MediaTypeID")) resolveMedia(x, seeding);
                else normalize(x, seeding);
            } else if (v instanceof JSONArray arr) {
                for (JSONObject x : objects(arr)) {
                    if (key.equals("Medias")) { resolveMedia(x, seeding); continue; }
                    if (key.equals("Features") && x.optInt("FeatureID") <= 0) x.put("FeatureID", newId());
                    if (key.equals("PersonContacts") && x.optInt("PersonContactID") <= 0) x.put("PersonContactID", newId());
                    normalize(x, seeding);
                }
            }
        }
        return o;
    }

    /**
     * Adds level, name, coordinates and the parent levels to a location found in the tree. The
     * finest of the nested level slots and the top-level id is taken as the real place.
     */
    void completeLocation(JSONObject loc) throws JSONException {
        JSONObject node = null;
        for (int lv = 5; lv >= 0 && node == null; lv--) {
            JSONObject slot = LEVEL_KEYS[lv] == null ? null : loc.optJSONObject(LEVEL_KEYS[lv]);
            if (slot != null) node = locations.get(slot.optInt("LocationID"));
        }
        JSONObject top = locations.get(loc.optInt("LocationID"));
        if (node == null || top != null && top.getInt("LocationLevelID") > node.getInt("LocationLevelID")) node = top;
        if (node == null) return;
        int level = node.getInt("LocationLevelID");
        loc.put("LocationID", node.getInt("LocationID")).put("LocationLevelID", level);
        if (loc.optString("Name").isEmpty()) loc.put("Name", node.getString("Name"));
        if (loc.optDouble("Latitude", 0) == 0 || loc.optDouble("Longitude", 0) == 0)
            loc.put("Latitude", node.getDouble("Latitude")).put("Longitude", node.getDouble("Longitude"));
        for (int lv = level + 1; lv < LEVEL_KEYS.length; lv++) if (LEVEL_KEYS[lv] != null) loc.remove(LEVEL_KEYS[lv]);
        for (JSONObject n = node; n != null; n = locations.get(n.optInt("ParentID"))) loc.put(LEVEL_KEYS[n.getInt("LocationLevelID")], plainLocation(n));
    }

    private void addLocation(JSONObject loc, int parentId) throws JSONException {
        JSONObject flat = plainLocation(loc).put("ParentID", parentId);
        locations.put(flat.getInt("LocationID"), flat);
        for (JSONObject child : objects(loc.optJSONArray("Children"))) addLocation(child, flat.getInt("LocationID"));
    }

    static JSONObject plainLocation(JSONObject n) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"LocationID", "Name", "LocationLevelID", "Latitude", "Longitude"}) o.put(k, n.get(k));
        return o;
    }

    JSONArray locationChildren(int parentId, int levelId) throws JSONException {
        JSONArray out = new JSONArray();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject n : locations.values())
            if (n.optInt("LocationLevelID") == levelId && (levelId == 0 || n.optInt("ParentID") == parentId)) found.add(n);
        found.sort(Comparator.comparing(n -> n.optString("Name")));
        for (JSONObject n : found) out.put(plainLocation(n));
        return out;
    }

    // ---------------------------------------------------------------- lists, gets, saves

    JSONObject list(Session s, String kind, JSONObject p) throws JSONException {
        Agency a = s.agency;
        int listType = p.optInt("ListTypeID", 1);
        String text = p.optString("FreeText").toLowerCase();
        boolean notesByObject = kind.equals("Notes") && p.has("ObjectID");
        List<Rec> hits = new ArrayList<>();
        Map<Rec, JSONObject> shown = new HashMap<>();
        for (Rec r : a.recs.get(kind).values()) {
            JSONObject o = expand(a, kind, r.data);
            if (!text.isEmpty() && !text(o, new StringBuilder()).toString().toLowerCase().contains(text)) continue;
            if (!containsAll(ids(o.optJSONArray("Labels"), "LabelID"), p.optJSONArray("LabelIDs"))) continue;
            if (kind.equals("Events") && p.has("ObjectTypeIDs") && !containsAll(p.getJSONArray("ObjectTypeIDs"), idOf(o, "EventType", "EventTypeID"))) continue;
            if (kind.equals("Events") && p.has("EmployeeIDs") && !containsAll(p.getJSONArray("EmployeeIDs"), securityUserOf(a, o.optJSONObject("AssignedUser")))) continue;
            if (notesByObject) {
                if (p.optInt("NotesTypeID") != 0 && o.optInt("TypeID", 1) != p.optInt("NotesTypeID")) continue;
                if (NOTE_OBJECT.getOrDefault(o.optString("ObjectName"), 0) != p.optInt("ObjectTypeID") || o.optInt("ObjectID") != p.optInt("ObjectID")) continue;
            } else if (!passesListType(s, kind, r, o, listType)) continue;
            hits.add(r);
            shown.put(r, o);
        }
        if (listType == 4) hits.sort(Comparator.comparing((Rec r) -> r.updated).reversed());
        if (listType == 5 || kind.equals("Notes")) hits.sort(Comparator.comparing((Rec r) -> r.created).reversed());
        int page = Math.max(1, p.optInt("Page", 1)), size = Math.max(1, p.optInt("NumResults", 20));
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) results.put(shown.get(hits.get(i)));
        return new JSONObject().put("TotalResultCount", hits.size()).put("Results", results);
    }

    /** ListTypeID: 1 all, 4 updated (latest change first), 5 added (newest first), 6 without notes, 8 mine, 9 available. */
    private boolean passesListType(Session s, String kind, Rec r, JSONObject o, int listType) throws JSONException {
        switch (listType) {
            case 6: return !hasNotes(s.agency, kind, o.optInt(ID_KEY.get(kind)));
            case 8: return isMine(s, o);
            case 9: return !kind.equals("Properties") || idOf(o, "Availability", "AvailabilityID") == 2;
            default: return true;
        }
    }

    private boolean hasNotes(Agency a, String kind, int id) {
        for (Rec n : a.recs.get("Notes").values())
            if (NOTE_OBJECT.getOrDefault(n.data.optString("ObjectName"), 0).equals(OBJECT_TYPE.get(kind)) && n.data.optInt("ObjectID") == id) return true;
        return false;
    }

    private static boolean isMine(Session s, JSONObject o) {
        for (String k : EMPLOYEE_REFS) if (o.optJSONObject(k) != null && s.employeeId > 0 && o.optJSONObject(k).optInt("PersonID") == s.employeeId) return true;
        JSONObject e = o.optJSONObject("Employee");
        if (e != null && s.employeeId > 0 && e.optInt("EmployeeID") == s.employeeId) return true;
        return containsAll(o.optJSONArray("SecurityUserIDs"), s.user.optInt("SecurityUserID"));
    }

    private static int securityUserOf(Agency a, JSONObject person) {
        JSONObject e = person == null ? null : employee(a, person.optInt("PersonID"));
        return e == null ? 0 : e.optInt("SecurityUserID");
    }

    /** The id inside a nested object, e.g. idOf(event, "EventType", "EventTypeID"); 0 if absent. */
    private static int idOf(JSONObject o, String key, String idKey) {
        JSONObject nested = o.optJSONObject(key);
        return nested == null ? 0 : nested.optInt(idKey);
    }

    JSONObject get(Session s, String kind, int id) throws JSONException {
        Rec r = s.agency.recs.get(kind).get(id);
        if (r == null) throw new Fail(Backend.ERROR);
        return expand(s.agency, kind, r.data);
    }

    /** Stores a record sent by the app; a negative or unknown id makes a new record. Returns its id. */
    int save(Session s, String kind, JSONObject o) throws JSONException {
        TreeMap<Integer, Rec> m = s.agency.recs.get(kind);
        String idKey = ID_KEY.get(kind);
        Rec r = m.get(o.optInt(idKey));
        if (r == null) { r = new Rec(); r.created = o.optString("CreationDate", now()); o.put(idKey, newId()); }
        r.updated = now();
        if (kind.equals("Properties")) {
            JSONArray gone = o.optJSONArray("MediasToDelete"), sent = o.optJSONArray("Medias");
            o.remove("MediasToDelete");
            JSONArray kept = new JSONArray();
            for (JSONObject x : objects(sent)) if (!sameMedia(x, gone)) kept.put(x);
            // The app leaves out media it does not edit (panoramics) and names what to delete: the rest stays.
            if (r.data != null) for (JSONObject x : objects(r.data.optJSONArray("Medias"))) if (!sameMedia(x, gone) && !sameMedia(x, sent)) kept.put(x);
            if (o.has("Medias") || kept.length() > 0) o.put("Medias", kept);
            // The app drops system labels (other than 1) when it reads, so they are kept from the stored record.
            JSONArray labels = o.optJSONArray("Labels") == null ? new JSONArray() : o.getJSONArray("Labels");
            if (r.data != null) for (JSONObject l : objects(r.data.optJSONArray("Labels")))
                if (isSystemLabel(s.agency, l) && !containsAll(ids(labels, "LabelID"), l.optInt("LabelID"))) labels.put(l);
            o.put("Labels", labels);
            if (o.optString("Reference").isEmpty()) o.put("Reference", "REF-" + o.getInt(idKey));
            if (!o.has("CreationDate")) o.put("CreationDate", r.created);
            o.put("UpdateDate", r.updated);
        } else if (kind.equals("Persons")) {
            if (o.optString("Name").isEmpty()) o.put("Name", (o.optString("FirstName") + " " + o.optString("LastName")).trim());
            if (!o.has("IsCompany")) o.put("IsCompany", 0);
        } else if (kind.equals("Notes")) {
            if (!o.has("TypeID")) o.put("TypeID", 1);
            if (!o.has("CreationDate")) o.put("CreationDate", r.created);
            if (r.data != null) o.put("ChangeDate", r.updated);
            JSONObject e = employee(s.agency, s.employeeId);
            if (e != null && o.optJSONObject("Employee") == null) o.put("Employee", copy(e));
            else if (e != null && !o.getJSONObject("Employee").has("EmployeeID")) o.getJSONObject("Employee").put("EmployeeID", s.employeeId);
        }
        compactRefs(s.agency, o);
        r.data = normalize(o, false);
        m.put(o.getInt(idKey), r);
        return o.getInt(idKey);
    }

    /** Saved copies of people, employees, properties... go back to bare ids, so later answers show their current state. */
    private static void compactRefs(Agency a, JSONObject o) throws JSONException {
        for (String key : names(o)) {
            JSONObject ref = o.optJSONObject(key);
            String[] target = REFS.get(key);
            if (ref == null) continue;
            if (target != null && a.recs.get(target[0]).containsKey(ref.optInt(ID_KEY.get(target[0]))))
                o.put(key, new JSONObject().put(ID_KEY.get(target[0]), ref.optInt(ID_KEY.get(target[0]))));
            else if (EMPLOYEE_REFS.contains(key) && employee(a, ref.optInt("PersonID")) != null)
                o.put(key, new JSONObject().put("PersonID", ref.optInt("PersonID")));
        }
    }

    private static boolean sameMedia(JSONObject m, JSONArray list) {
        for (JSONObject x : objects(list)) {
            if (x.optInt("MediaID") != 0 && x.optInt("MediaID") == m.optInt("MediaID")) return true;
            if (!x.optString("MediaUID").isEmpty() && x.optString("MediaUID").equals(m.optString("MediaUID"))) return true;
        }
        return false;
    }

    private static boolean isSystemLabel(Agency a, JSONObject label) throws JSONException {
        JSONObject l = byId(a.app.optJSONArray("Labels"), "LabelID").getOrDefault(label.optInt("LabelID"), label);
        return l.optBoolean("IsSystem") && l.optInt("LabelID") != 1;
    }

    // ---------------------------------------------------------------- media

    /** Stores uploaded bytes; answers the Media the app reads (MediaUID, JsonValue, Size, URLs). */
    Blob addMedia(String uid, byte[] bytes, int mediaTypeId, int mediaId) throws JSONException {
        Blob b = new Blob();
        b.bytes = bytes;
        boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        b.type = png ? "image/png" : "image/jpeg";
        String file = uid + (png ? ".png" : ".jpg"), url = base + "/media/" + file;
        b.info = new JSONObject().put("MediaID", mediaId > 0 ? mediaId : newId()).put("MediaUID", uid).put("FileName", file)
                .put("MediaTypeID", mediaTypeId).put("Size", bytes.length).put("CanPublish", true).put("CreationDate", now())
                .put("URLThumbnail", url).put("URLThumbnail2x", url).put("URLFullScreen", url).put("URLFullScreen2x", url).put("URLOriginal", url)
                .put("JsonValue", new JSONObject().put("MediaUID", uid).put("FileName", file).put("Size", bytes.length).toString());
        media.put(uid, b);
        return b;
    }

    JSONObject upload(JSONObject p) throws JSONException {
        byte[] bytes;
        try { bytes = Base64.getMimeDecoder().decode(p.optString("Base64Data")); } catch (IllegalArgumentException e) { throw new Fail(Backend.INVALID_PARAMS); }
        if (bytes.length == 0) throw new Fail(Backend.INVALID_PARAMS);
        return copy(addMedia(UUID.randomUUID().toString(), bytes, p.optInt("MediaTypeID", 1), 0).info);
    }

    /** Binds a Media object to the stored media of the same MediaUID (the seed's get a generated image). */
    private void resolveMedia(JSONObject m, boolean seeding) throws JSONException {
        String uid = m.optString("MediaUID");
        Blob b = media.get(uid);
        if (b == null && seeding && !uid.isEmpty()) b = seedImage(uid, m.optInt("MediaID"));
        if (b != null) {
            for (String k : names(b.info)) if (k.startsWith("URL") || k.equals("MediaID") || k.equals("Size") || k.equals("FileName") || !m.has(k)) m.put(k, b.info.get(k));
        } else if (m.optInt("MediaID") <= 0) {
            m.put("MediaID", newId());
        }
        m.remove("URLLocal");
    }

    /** A small solid-colour PNG, its colour taken from the name, stored as media. */
    private Blob seedImage(String uid, int mediaId) throws JSONException {
        if (media.containsKey(uid)) return media.get(uid);
        BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((uid.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (Exception e) { throw new IllegalStateException(e); }
        return addMedia(uid, out.toByteArray(), 1, mediaId);
    }

    Blob mediaFile(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return media.get(dot < 0 ? fileName : fileName.substring(0, dot));
    }

    // ---------------------------------------------------------------- JSON helpers

    static List<JSONObject> objects(JSONArray arr) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) if (arr.opt(i) instanceof JSONObject o) out.add(o);
        return out;
    }

    static List<String> names(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (var it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    static JSONObject copy(JSONObject o) { return (JSONObject) copyValue(o); }

    static Object copyValue(Object v) {
        try {
            if (v instanceof JSONObject o) return new JSONObject(o.toString());
            if (v instanceof JSONArray a) return new JSONArray(a.toString());
            return v;
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static Map<Integer, JSONObject> byId(JSONArray arr, String key) {
        Map<Integer, JSONObject> m = new HashMap<>();
        for (JSONObject o : objects(arr)) m.put(o.optInt(key), o);
        return m;
    }

    static JSONArray ids(JSONArray arr, String key) {
        JSONArray out = new JSONArray();
        for (JSONObject o : objects(arr)) out.put(o.optInt(key));
        return out;
    }

    /** True when every id of wanted (an int or a JSONArray of ints; null = none) is in have. */
    static boolean containsAll(JSONArray have, Object wanted) {
        JSONArray w = wanted instanceof JSONArray arr ? arr : wanted == null ? new JSONArray() : new JSONArray().put(wanted);
        outer:
        for (int i = 0; i < w.length(); i++) {
            for (int j = 0; have != null && j < have.length(); j++) if (have.optInt(j) == w.optInt(i)) continue outer;
            return false;
        }
        return true;
    }

    /** All string values of a record, for FreeText search. */
    static StringBuilder text(Object node, StringBuilder sb) throws JSONException {
        if (node instanceof JSONObject o) for (String k : names(o)) text(o.get(k), sb);
        else if (node instanceof JSONArray a) for (int i = 0; i < a.length(); i++) text(a.opt(i), sb);
        else if (node instanceof String s) sb.append(s).append('\n');
        return sb;
    }
}
