/*
 * An empty message type: its parsing loop has no field cases, so every field read from the wire is
 * kept as an unknown field and written back unchanged on serialization. Bytes flow from the static
 * parseFrom methods through PARSER into the stream constructor, which loops over tags until the
 * input ends. The nested Builder produces instances by copying its accumulated unknown fields into
 * a new message. One shared DEFAULT_INSTANCE is compared by identity in toBuilder and mergeFrom to
 * skip pointless merges. Serialized size and hash code are cached in inherited fields after their
 * first computation.
 */
package com.google.photos.library.v1.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class LeaveSharedAlbumResponse extends GeneratedMessageV3 implements LeaveSharedAlbumResponseOrBuilder {
private static final long serialVersionUID = 0L;
  // Use LeaveSharedAlbumResponse.newBuilder() to construct.
  private LeaveSharedAlbumResponse(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  private LeaveSharedAlbumResponse() {
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads the whole message from the stream; parsing is delegated here by PARSER so that each
   * parse produces a fresh instance.
   */
  private LeaveSharedAlbumResponse(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // A null registry is rejected with a NullPointerException before any input is consumed.
    if (extensionRegistry == null) {
      throw null;
    }
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // readTag returns 0 at the end of the input, which is the normal way the loop ends.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // Every nonzero tag lands here because the message declares no fields;
            // parseUnknownFieldProto3 stores the field and returns false only when reading should
            // stop, such as on an end-group tag.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly parsed message is attached so that callers such as the builder's mergeFrom can
      // keep what was read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Plain read failures are wrapped into the protocol exception type so that callers can still
      // reach the partly built message.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Running in finally means the unknown fields are set even when parsing fails, so the
      // unfinished message carries every field read before the error.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return LibraryServiceProto.internal_static_google_photos_library_v1_LeaveSharedAlbumResponse_descriptor;
  }

  @Override
  protected GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
    return LibraryServiceProto.internal_static_google_photos_library_v1_LeaveSharedAlbumResponse_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            LeaveSharedAlbumResponse.class, LeaveSharedAlbumResponse.Builder.class);
  }

  /**
   * Cache with three states: -1 not yet checked, 1 initialized, 0 not initialized; with no
   * required fields the check can only ever store 1.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws IOException {
    // Only the unknown fields are written, so a message parsed from bytes is written back with the
    // same fields it was read with.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize holds -1 until computed; for example, if the unknown fields take 5 bytes, the
    // first call stores 5 and later calls return it at once.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Objects of any other type fall back to the base class comparison rather than being declared
    // unequal here.
    if (!(obj instanceof LeaveSharedAlbumResponse)) {
      return super.equals(obj);
    }
    LeaveSharedAlbumResponse other = (LeaveSharedAlbumResponse) obj;

    // With no declared fields, two instances are equal exactly when their unknown fields are
    // equal.
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero marks the hash as not yet computed, so a computed value of 0 would be recomputed on
    // each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // The hash starts at 41, becomes 19*41 = 779 plus the descriptor hash, then that times 29 plus
    // the unknown-field hash, wrapping on int overflow.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * The byte-based overloads hand parsing to PARSER, which throws InvalidProtocolBufferException
   * on malformed input.
   */
  public static LeaveSharedAlbumResponse parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static LeaveSharedAlbumResponse parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static LeaveSharedAlbumResponse parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static LeaveSharedAlbumResponse parseFrom(
      ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static LeaveSharedAlbumResponse parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static LeaveSharedAlbumResponse parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * Stream overloads go through parseWithIOException so that failures in reading the stream reach
   * the caller as IOException instead of the wrapped protocol exception.
   */
  public static LeaveSharedAlbumResponse parseFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static LeaveSharedAlbumResponse parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * The delimited forms first read a varint length and then parse only that many bytes, so several
   * messages can be read one after another from one stream.
   */
  public static LeaveSharedAlbumResponse parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static LeaveSharedAlbumResponse parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static LeaveSharedAlbumResponse parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static LeaveSharedAlbumResponse parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public LeaveSharedAlbumResponse.Builder newBuilderForType() { return newBuilder(); }
  /**
   * Starting from the default instance yields a bare builder through toBuilder.
   */
  public static LeaveSharedAlbumResponse.Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static LeaveSharedAlbumResponse.Builder newBuilder(LeaveSharedAlbumResponse prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public LeaveSharedAlbumResponse.Builder toBuilder() {
    // The default instance gets a bare builder, because merging it would add nothing.
    // mergeFrom(LeaveSharedAlbumResponse) skips it by identity for the same reason.
    return this == DEFAULT_INSTANCE
        ? new LeaveSharedAlbumResponse.Builder() : new LeaveSharedAlbumResponse.Builder().mergeFrom(this);
  }

  /**
   * A builder with a parent is used when this message is edited inside an enclosing builder, so
   * changes can be reported to that parent.
   */
  @Override
  protected LeaveSharedAlbumResponse.Builder newBuilderForType(
      GeneratedMessageV3.BuilderParent parent) {
    LeaveSharedAlbumResponse.Builder builder = new LeaveSharedAlbumResponse.Builder(parent);
    return builder;
  }
  /**
   * Mutable counterpart of the message; its only state is the unknown-field set kept by the base
   * builder.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<LeaveSharedAlbumResponse.Builder> implements
      LeaveSharedAlbumResponseOrBuilder {
    // Field accessor table of the builder
    @Override
    protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return LibraryServiceProto.internal_static_google_photos_library_v1_LeaveSharedAlbumResponse_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              LeaveSharedAlbumResponse.class, LeaveSharedAlbumResponse.Builder.class);
    }

    // Construct using com.google.photos.library.v1.proto.LeaveSharedAlbumResponse.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    /**
     * With no message fields there are no nested field builders to create, so the check has
     * nothing to do.
     */
    private void maybeForceBuilderInitialization() {
      if (LeaveSharedAlbumResponse.alwaysUseFieldBuilders) {
      }
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return LibraryServiceProto.internal_static_google_photos_library_v1_LeaveSharedAlbumResponse_descriptor;
    }

    @Override
    public LeaveSharedAlbumResponse getDefaultInstanceForType() {
      return LeaveSharedAlbumResponse.getDefaultInstance();
    }

    /**
     * Since the message's isInitialized can only return true, this build never throws for this
     * type.
     */
    public LeaveSharedAlbumResponse build() {
      LeaveSharedAlbumResponse result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    public LeaveSharedAlbumResponse buildPartial() {
      // The message constructor takes the builder's unknown fields, so the built message holds
      // whatever was merged into the builder.
      LeaveSharedAlbumResponse result = new LeaveSharedAlbumResponse(this);
      onBuilt();
      return result;
    }

    @Override
    public LeaveSharedAlbumResponse.Builder clone() {
      return (LeaveSharedAlbumResponse.Builder) super.clone();
    }
    public LeaveSharedAlbumResponse.Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (LeaveSharedAlbumResponse.Builder) super.setField(field, value);
    }
    public LeaveSharedAlbumResponse.Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (LeaveSharedAlbumResponse.Builder) super.addRepeatedField(field, value);
    }

    /**
     * Messages of this type take the typed merge below; any other message is merged field by field
     * through the base class's reflective merge.
     */
    public LeaveSharedAlbumResponse.Builder mergeFrom(com.google.protobuf.Message other) {
      if (other instanceof LeaveSharedAlbumResponse) {
        return mergeFrom((LeaveSharedAlbumResponse)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public LeaveSharedAlbumResponse.Builder mergeFrom(LeaveSharedAlbumResponse other) {
      if (other == LeaveSharedAlbumResponse.getDefaultInstance()) return this;
      // This merges the unknown fields of other into the builder's own, so earlier fields are
      // kept alongside the source's fields.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    public LeaveSharedAlbumResponse.Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // If parsing fails, the finally block still merges the unfinished message before the
      // exception leaves, so the builder keeps the fields read up to the error.
      LeaveSharedAlbumResponse parsedResponse = null;
      try {
        parsedResponse = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedResponse = (LeaveSharedAlbumResponse) e.getUnfinishedMessage();
        // unwrapIOException rethrows the underlying IOException when the failure came from
        // reading, otherwise the protocol exception itself.
        throw e.unwrapIOException();
      } finally {
        if (parsedResponse != null) {
          mergeFrom(parsedResponse);
        }
      }
      return this;
    }
    /**
     * These overrides only narrow the return type so calls can be chained on this builder.
     */
    public final LeaveSharedAlbumResponse.Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return (LeaveSharedAlbumResponse.Builder) super.setUnknownFields(unknownFields);
    }

    public final LeaveSharedAlbumResponse.Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return (LeaveSharedAlbumResponse.Builder) super.mergeUnknownFields(unknownFields);
    }
  }

  /**
   * The shared empty instance, created once when the class loads and compared by identity in
   * toBuilder and mergeFrom.
   */
  private static final LeaveSharedAlbumResponse DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new LeaveSharedAlbumResponse();
  }

  public static LeaveSharedAlbumResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * AbstractParser supplies the parseFrom overloads for arrays, buffers and streams and calls
   * parsePartialFrom for the actual reading.
   */
  private static final com.google.protobuf.Parser<LeaveSharedAlbumResponse>
      PARSER = new com.google.protobuf.AbstractParser<LeaveSharedAlbumResponse>() {
    @Override
    public LeaveSharedAlbumResponse parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new LeaveSharedAlbumResponse(input, extensionRegistry);
    }
  };

  public static com.google.protobuf.Parser<LeaveSharedAlbumResponse> parser() {
    return PARSER;
  }

  /**
   * Returns the same shared parser as parser(), so generic code parsing through an instance gets
   * identical behaviour.
   */
  @Override
  public com.google.protobuf.Parser<LeaveSharedAlbumResponse> getParserForType() {
    return PARSER;
  }

  @Override
  public LeaveSharedAlbumResponse getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
