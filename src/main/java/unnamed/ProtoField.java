package unnamed;

/**
 * A message type: which tags of a ProtoMessage hold strings and which hold messages of which
 * type, so that a parsed message gives them as such. Tags not listed hold numbers (int, long and
 * bool are varints) or bytes; any tag may repeat. The comments name every field the code uses.
 */
public final class ProtoField {
    /** Marks a string field. */
    static final ProtoField STRING = new ProtoField(null, null);
    private static final int[] NONE = {};
    /** Numbers and bytes only: a packed point (1 lat, 2 lng, 3 zoom), a path or zone, a block. */
    private static final ProtoField NUMBERS = new ProtoField(NONE, null);

    /** 1 lat, 2 lng. */
    public static final ProtoField POINT = new ProtoField(NONE, null);
    /** 1 lat, 2 lng. */
    public static final ProtoField LAT_LNG = new ProtoField(NONE, null);
    /** A time: 1 seconds (long), 2 zone offset in minutes. */
    public static final ProtoField TIME = new ProtoField(NONE, null);
    /** 1 width, 2 height, 3 memory, 16 capabilities (repeated). */
    public static final ProtoField CLIENT_INFO = new ProtoField(NONE, null);
    /** 1 type (1, 4 or 5 picks the field), 2 point, 13 packed scaled point, 14 point. */
    public static final ProtoField LOCATION = new ProtoField(new int[] {2, 13, 14}, new ProtoField[] {POINT, NUMBERS, LAT_LNG});
    /** 1 query, 2 location, 3 title. */
    public static final ProtoField WAYPOINT = new ProtoField(new int[] {1, 2, 3}, new ProtoField[] {STRING, LOCATION, STRING});
    /** 1 mode, 2 address. */
    public static final ProtoField STOP = new ProtoField(new int[] {2}, new ProtoField[] {STRING});
    /** 1 label, 2 key, 3 other name. */
    public static final ProtoField NAMED_ENTRY = new ProtoField(new int[] {1, 2, 3}, new ProtoField[] {STRING, STRING, STRING});
    /** A stop of a route: 1 kind, 2 name, 3 level, 4 type, 5 category, 6 description, 7 title, 8 and 9 times, 10 status, 11 summary, 12 time stamp (long), 13 note, 14 flag, 15 rank. */
    public static final ProtoField ROUTE_STOP = new ProtoField(new int[] {2, 6, 7, 8, 9, 11, 13},
            new ProtoField[] {STRING, STRING, STRING, TIME, TIME, STRING, STRING});
    /** 1 bearing, 2 mode, 3 index, 4 departure, 5 arrival, 6 description, 7 runs (8 location, 9 bytes of short deltas), 10 stops. */
    public static final ProtoField ROUTE = new ProtoField(new int[] {4, 5, 6, 7, 10}, new ProtoField[] {TIME, TIME, STRING,
            new ProtoField(new int[] {8}, new ProtoField[] {LOCATION}), ROUTE_STOP});
    /** 17 version, 1 blocks (2 id as long, 3 bytes). */
    public static final ProtoField RESOURCE_BUNDLE = new ProtoField(new int[] {1}, new ProtoField[] {NUMBERS});
    /** 1 client info, 2 block version, 3 block ids (longs). */
    public static final ProtoField RESOURCE_QUERY = new ProtoField(new int[] {1}, new ProtoField[] {CLIENT_INFO});
    /** 1 travel mode, 2 waypoints, 3 time, 4 zone offset, 5 limit, 6 resource query, 7 state, 8 extra. */
    public static final ProtoField DIRECTIONS_REQUEST = new ProtoField(new int[] {2, 3, 6}, new ProtoField[] {WAYPOINT, TIME, RESOURCE_QUERY});
    /**
     * 1 result, 2 mode, 3 time, 4 zone offset, 5 start and end (6 status, 7 candidate waypoints),
     * 8 routes (9 route), 10 resources, 11 label, 12 steps, 13 flags.
     */
    public static final ProtoField DIRECTIONS_RESPONSE = new ProtoField(new int[] {3, 5, 8, 10, 11, 12}, new ProtoField[] {TIME,
            new ProtoField(new int[] {7}, new ProtoField[] {WAYPOINT}), new ProtoField(new int[] {9}, new ProtoField[] {ROUTE}),
            RESOURCE_BUNDLE, STRING, NAMED_ENTRY});
    /** Saved directions: 1 text, 2 response, 3 start and end stops, 4 selected route, 5 segment. */
    public static final ProtoField DIRECTIONS_ENVELOPE = new ProtoField(new int[] {1, 2, 3}, new ProtoField[] {STRING, DIRECTIONS_RESPONSE, STOP});
    /** 1 centre point, 2 bearing, 3 index, 4 zoom. */
    public static final ProtoField VIEWPORT = new ProtoField(new int[] {1}, new ProtoField[] {POINT});
    /** 1 version, 2 query, 3 viewport, 4 mode, 5 count, 6-8, 13, 17 flags, 12 client info, 16 flags. */
    public static final ProtoField SEARCH_REQUEST = new ProtoField(new int[] {2, 3, 12}, new ProtoField[] {STRING, VIEWPORT, CLIENT_INFO});
    /** 2 cache key, 7 notes, 8 other name. */
    public static final ProtoField RESULT_EXTRAS = new ProtoField(new int[] {2, 7, 8}, new ProtoField[] {STRING, STRING, STRING});
    /** 1 type, 2 point, 3 path (4, 5, 6 bytes), 7 zone (8, 9, 11, 10 and 12 bytes), 13 packed scaled point, 14 point. */
    public static final ProtoField GEOMETRY = new ProtoField(new int[] {2, 3, 7, 13, 14}, new ProtoField[] {POINT, NUMBERS, NUMBERS, NUMBERS, LAT_LNG});
    /** A place's entry (App.fromMessage): 1 name, 2 link, 3 fields (1 key, 2 value). */
    private static final ProtoField ENTRY = new ProtoField(new int[] {1, 2, 3}, new ProtoField[] {STRING, STRING,
            new ProtoField(new int[] {1, 2}, new ProtoField[] {STRING, STRING})});
    /**
     * 1 type, 2 text, 3 geometry, 4 address lines, 11 phone, 12 entries, 18 labels (19 label),
     * 22 flag, 23 region, 24 hours, 70 details (71 label, 72 title, 73 snippet, 115 note,
     * 116 description), 90 address (91 crumbs, 92 street, 93 city, 94 route info: 2 note, 7 time
     * text, 8 distance text, 9 duration), 100 resources (App.fromProto: 1 name, 2 state, 3 bytes), 118 traffic (1 level, 4 stopped).
     */
    public static final ProtoField PLACEMARK = new ProtoField(new int[] {2, 3, 4, 11, 12, 18, 23, 24, 70, 90, 100, 118},
            new ProtoField[] {STRING, GEOMETRY, STRING, STRING, ENTRY, new ProtoField(new int[] {19}, new ProtoField[] {STRING}), STRING, STRING,
                    new ProtoField(new int[] {71, 72, 73, 115, 116}, new ProtoField[] {STRING, STRING, STRING, STRING, STRING}),
                    new ProtoField(new int[] {91, 92, 93, 94}, new ProtoField[] {STRING, STRING, STRING,
                            new ProtoField(new int[] {2, 7, 8}, new ProtoField[] {STRING, STRING, STRING})}),
                    new ProtoField(new int[] {1}, new ProtoField[] {STRING}), NUMBERS});
    /** 1 kind, 2 label, 3 address, 4 description, 5 flag, 6 query, 7 viewport, 8 places, 9 extras, 10 extra strings, 11 mode. */
    public static final ProtoField SEARCH_RESULT = new ProtoField(new int[] {2, 3, 4, 6, 7, 8, 9, 10},
            new ProtoField[] {STRING, STRING, STRING, STRING, VIEWPORT, PLACEMARK, RESULT_EXTRAS, STRING});

    private final int[] tags;
    private final ProtoField[] kinds;

    private ProtoField(int[] tags, ProtoField[] kinds) {
        this.tags = tags;
        this.kinds = kinds;
    }

    /**
     * STRING, the type of a message field, or null for a field of bytes.
     */
    ProtoField kindOf(int tag) {
        for (int i = 0; i < tags.length; i++) {
            if (tags[i] == tag) {
                return kinds[i];
            }
        }
        return null;
    }
}
