/*
 * Bundles several groups of state and helpers. One group is a set of collections exposed through
 * getters. Another is a consumer package and password specification that convert to a Bundle. A
 * result handler reports the outcome of stopping a Cast remote display. A protobuf-style writer
 * serializes group (type 10) or message (type 11) values, one at a time or as an array, with a
 * matching size computation.
 */
package unnamed;

import android.os.Bundle;
import android.view.Display;

import com.google.android.gms.auth.api.credentials.PasswordSpecification;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Retained
public class SessionState implements ResultHandler {
    public final Set keys = new HashSet();
    public final Map stringFields = new HashMap();
    public final Map arrayFields = new HashMap();
    public final Map objectFields = new HashMap();
    public final Map primitiveFields = new HashMap();
    public long startTime;
    public long endTime;
    public int count;
    public EntryBuilder builder;
    public Set entries;
    public String consumerPackage;
    public PasswordSpecification passwordSpecification;
    public CastRemoteDisplayLocalService remoteDisplayService;
    public String name;
    public Bundle extras;
    public Bundle metadata;
    public CastDevice castDevice;
    public SessionCallbacks callbacks;
    /**
     * Protobuf field type code. Only 10 (group) and 11 (message) are handled; any other value
     * throws IllegalArgumentException when writing or sizing.
     */
    public int fieldType;
    public Class valueClass;
    /**
     * When true, the value is an array and each non-null element is written as its own tagged
     * field.
     */
    public boolean packed;
    /**
     * Full wire tag, written raw before each value. The field number is taken back out of it for
     * the group end tag and for size computation.
     */
    public int tag;
    WeakReference activityRef;
    /**
     * volatile, so a write or clear of the cached value on one thread is seen by the others.
     */
    public volatile Object cachedValue;
    public boolean flagged;

    public Registry getRegistry() {
        return null;
    }

    public Descriptor getDescriptor() {
        return null;
    }

    /**
     * Only the consumer package and the password specification go into the Bundle.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("consumer_package", this.consumerPackage);
        bundle.putParcelable("password_specification", this.passwordSpecification);
        return bundle;
    }

    public Bundle copyExtras() {
        // The copy constructor gives the caller a separate Bundle, so adding or removing its keys
        // leaves the stored extras unchanged.
        return new Bundle(this.extras);
    }

    /**
     * Chooses the message text from whether the stop status succeeded. The final call runs in
     * either case with a null Display.
     */
    public void handleStopResult(StatusResult stopResult) {
        if (!stopResult.getStatus().isSuccess()) {
            CastRemoteDisplayLocalService.a(this.remoteDisplayService, "Unable to stop the remote display, result unsuccessful");
        } else {
            CastRemoteDisplayLocalService.a(this.remoteDisplayService, "remote display stopped");
        }

        CastRemoteDisplayLocalService.a(this.remoteDisplayService, (Display)null);
    }

    @Override
    public void onResult(ApiResult result) {
        // Every result delivered here is cast to StatusResult, so any other result type throws
        // ClassCastException.
        this.handleStopResult((StatusResult)result);
    }

    public void clearCachedValue() {
        this.cachedValue = null;
    }

    public Bundle getMetadata() {
        return this.metadata;
    }

    public void writeValue(Object value, CodedOutput os) {
        if (this.packed) {
            this.writeArray(value, os);
        } else {
            this.writeSingle(value, os);
        }
    }

    public void writeSingle(Object value, CodedOutput os) {
        try {
            os.writeRawVarint(this.tag);
            switch (this.fieldType) {
                case 10: {
                    ProtoMessage group = (ProtoMessage) value;
                    // In the protobuf wire format, tag 83 is field 10 with wire type 3 (start
                    // group), so the closing tag written is field 10 with wire type 4.
                    int fieldNumber = WireTags.getTagFieldNumber(this.tag);
                    group.writeTo(os);
                    // a group is closed by an end-group tag (wire type 4)
                    os.writeTag(fieldNumber, 4);
                    break;
                }
                case 11:
                    // The tag was already written above, so the message is written without a
                    // second tag.
                    os.writeMessageNoTag((ProtoMessage) value);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown type " + this.fieldType);
            }
        } catch (IOException e) {
            // IOException is rethrown unchecked, so callers of writeValue need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public void writeArray(Object value, CodedOutput os) {
        // Array.getLength accepts primitive and object arrays alike and throws
        // IllegalArgumentException if the value is not an array.
        int length = Array.getLength(value);

        for (int i = 0; i < length; ++i) {
            Object element = Array.get(value, i);

            // Null elements write nothing. computeArraySize skips the same elements, so the
            // computed size matches what is written.
            if (element != null) {
                this.writeSingle(element, os);
            }
        }
    }

    public int computeSize(Object value) {
        return this.packed ? this.computeArraySize(value) : this.computeSingleSize(value);
    }

    public int computeArraySize(Object value) {
        int size = 0;
        int length = Array.getLength(value);

        for (int i = 0; i < length; ++i) {
            if (Array.get(value, i) != null) {
                // Example: element sizes of 5 and 7 bytes with a null between them sum to 12; the
                // null adds nothing.
                size += this.computeSingleSize(Array.get(value, i));
            }
        }

        return size;
    }

    public int computeSingleSize(Object value) {
        int fieldNumber = WireTags.getTagFieldNumber(this.tag);
        int size;
        switch (this.fieldType) {
            case 10:
                // start and end tag around the group body
                size = CodedOutput.computeTagSize(fieldNumber) * 2 + ((ProtoMessage) value).getSerializedSize();
                break;
            case 11:
                // In protobuf this size covers the tag, the length prefix and the message body.
                size = CodedOutput.computeMessageSize(fieldNumber, (ProtoMessage) value);
                break;
            default:
                throw new IllegalArgumentException("Unknown type " + this.fieldType);
        }

        return size;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        // Writes the name through the builder; the name field that getName returns is not changed
        // here.
        this.getBuilder().setName(name);
    }

    public synchronized EntryBuilder getBuilder() {
        return null;
    }

    public void clearBuilder() {
        this.builder = null;
    }

    /**
     * The getters return the live collections, so a caller's additions or removals change this
     * object's state.
     */
    public Set getKeys() {
        return this.keys;
    }

    public Map getStringFields() {
        return this.stringFields;
    }

    public Map getArrayFields() {
        return this.arrayFields;
    }

    public Map getPrimitiveFields() {
        return this.primitiveFields;
    }

    public Map getObjectFields() {
        return this.objectFields;
    }
}
