/*
 * Holds a media item's creation timestamp, width, height and a one-of slot that carries either a
 * Photo or a Video message, and converts it to and from the protocol buffer wire format. Parsing
 * goes through the static PARSER, which calls the stream constructor to read tags into fields.
 * writeTo and getSerializedSize emit the same fields in field-number order and skip zero or unset
 * values. The immutable message and its Builder each keep the one-of as an Object slot plus a case
 * number (0 none, 6 photo, 7 video), and accessors check that number before casting. Builders come
 * from newBuilder or toBuilder and become messages again through build or buildPartial, which copy
 * each field across.
 */
package com.google.photos.library.v1.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.Timestamp;
import com.google.protobuf.TimestampOrBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * Metadata of a media item: creation time, dimensions and either photo or video metadata.
 */
public final class MediaMetadata extends GeneratedMessageV3
    implements MediaMetadataOrBuilder {
  private static final long serialVersionUID = 0L;
  /**
   * Used by Builder.buildPartial, which assigns every field on the new instance right after this
   * call.
   */
  private MediaMetadata(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Sets the proto3 defaults; serves both DEFAULT_INSTANCE and the first step of the parsing
   * constructor.
   */
  private MediaMetadata() {
    width_ = 0L;
    height_ = 0L;
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads tag after tag until readTag returns 0 at end of input, or until parseUnknownFieldProto3
   * returns false. Each tag is the field number shifted left by three, OR'd with the wire type.
   * For example, 10 is field 1 with wire type 2 (length-delimited), 16 is field 2 as a varint, and
   * 50 and 58 are fields 6 and 7, both length-delimited.
   */
  private MediaMetadata(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // Tags not matched below are kept in unknownFields, so writeTo emits them again and a
          // round trip does not drop them.
          default: {
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          case 10: {
            // If creation time appears more than once on the wire, the later copy is merged into
            // the earlier one instead of replacing it.
            Timestamp.Builder subBuilder = null;
            if (creationTime_ != null) {
              subBuilder = creationTime_.toBuilder();
            }
            creationTime_ = input.readMessage(Timestamp.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(creationTime_);
              creationTime_ = subBuilder.buildPartial();
            }

            break;
          }
          case 16: {

            // The varint is read as a signed 64-bit value; a repeated occurrence overwrites the
            // earlier one.
            width_ = input.readInt64();
            break;
          }
          case 24: {

            height_ = input.readInt64();
            break;
          }
          case 50: {
            Photo.Builder subBuilder = null;
            // Merging happens only when the one-of already holds a Photo. If it held a Video, the
            // Photo replaces it and the case becomes 6, so the last one-of member on the wire
            // wins.
            if (metadataCase_ == 6) {
              subBuilder = ((Photo) metadata_).toBuilder();
            }
            metadata_ =
                input.readMessage(Photo.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((Photo) metadata_);
              metadata_ = subBuilder.buildPartial();
            }
            metadataCase_ = 6;
            break;
          }
          case 58: {
            Video.Builder subBuilder = null;
            if (metadataCase_ == 7) {
              subBuilder = ((Video) metadata_).toBuilder();
            }
            metadata_ =
                input.readMessage(Video.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((Video) metadata_);
              metadata_ = subBuilder.buildPartial();
            }
            metadataCase_ = 7;
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly filled message so callers such as Builder.mergeFrom can keep the
      // fields read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
    } finally {
      // Runs on both success and failure, so the unknown fields gathered so far are always
      // attached.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return LibraryServiceProto.internal_static_google_photos_library_v1_MediaMetadata_descriptor;
  }

  @Override
  protected GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
    return LibraryServiceProto.internal_static_google_photos_library_v1_MediaMetadata_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            MediaMetadata.class, Builder.class);
  }

  /**
   * The case number tells which type metadata_ holds; with 0, metadata_ is not read by any
   * accessor.
   */
  private int metadataCase_ = 0;
  private Object metadata_;
  public enum MetadataCase implements Internal.EnumLite {
    PHOTO(6),
    VIDEO(7),
    METADATA_NOT_SET(0);
    private final int value;
    private MetadataCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static MetadataCase valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Returns null for numbers other than 0, 6 and 7. Only those three values are ever assigned to
     * metadataCase_, so getMetadataCase never returns null.
     */
    public static MetadataCase forNumber(int value) {
      switch (value) {
        case 6: return PHOTO;
        case 7: return VIDEO;
        case 0: return METADATA_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  public MetadataCase
  getMetadataCase() {
    return MetadataCase.forNumber(
        metadataCase_);
  }

  public static final int CREATION_TIME_FIELD_NUMBER = 1;
  private Timestamp creationTime_;
  /**
   * @return Whether the creationTime field is set.
   */
  public boolean hasCreationTime() {
    return creationTime_ != null;
  }
  /**
   * @return The creationTime, or the default instance if it is not set.
   */
  public Timestamp getCreationTime() {
    // Never returns null. Use hasCreationTime to tell an unset value apart from a timestamp at the
    // epoch.
    return creationTime_ == null ? Timestamp.getDefaultInstance() : creationTime_;
  }
  public TimestampOrBuilder
      getCreationTimeOrBuilder() {
    // The immutable message has no nested builder, so its read-only view is the message itself.
    return getCreationTime();
  }

  public static final int WIDTH_FIELD_NUMBER = 2;
  private long width_;
  /**
   * @return The width.
   */
  public long getWidth() {
    return width_;
  }

  public static final int HEIGHT_FIELD_NUMBER = 3;
  private long height_;
  /**
   * @return The height.
   */
  public long getHeight() {
    return height_;
  }

  public static final int PHOTO_FIELD_NUMBER = 6;
  /**
   * @return Whether the photo field is set.
   */
  public boolean hasPhoto() {
    return metadataCase_ == 6;
  }
  /**
   * @return The photo, or the default instance if it is not set.
   */
  public Photo getPhoto() {
    // Returns the default Photo when the one-of holds a Video or nothing.
    if (metadataCase_ == 6) {
       return (Photo) metadata_;
    }
    return Photo.getDefaultInstance();
  }
  public PhotoOrBuilder getPhotoOrBuilder() {
    if (metadataCase_ == 6) {
       return (Photo) metadata_;
    }
    return Photo.getDefaultInstance();
  }

  public static final int VIDEO_FIELD_NUMBER = 7;
  /**
   * @return Whether the video field is set.
   */
  public boolean hasVideo() {
    return metadataCase_ == 7;
  }
  /**
   * @return The video, or the default instance if it is not set.
   */
  public Video getVideo() {
    // Returns the default Video when the one-of holds a Photo or nothing.
    if (metadataCase_ == 7) {
       return (Video) metadata_;
    }
    return Video.getDefaultInstance();
  }
  public VideoOrBuilder getVideoOrBuilder() {
    if (metadataCase_ == 7) {
       return (Video) metadata_;
    }
    return Video.getDefaultInstance();
  }

  /**
   * Cache with -1 for not yet checked, 1 for true and 0 for false. No field is required, so the
   * first call stores 1 and every call returns true.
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
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Proto3 scalars equal to zero are not written. After a round trip, a width of 0 and a width
    // never set look the same.
    if (creationTime_ != null) {
      output.writeMessage(1, getCreationTime());
    }
    if (width_ != 0L) {
      output.writeInt64(2, width_);
    }
    if (height_ != 0L) {
      output.writeInt64(3, height_);
    }
    if (metadataCase_ == 6) {
      output.writeMessage(6, (Photo) metadata_);
    }
    if (metadataCase_ == 7) {
      output.writeMessage(7, (Video) metadata_);
    }
    // Unknown fields go last, after all known fields.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until first computed; caching works because the message cannot change.
    // The sum must match exactly what writeTo writes. For example, width 1920 adds
    // computeInt64Size(2, 1920) = 3: one tag byte plus two varint bytes, since 1920 is at least
    // 128 and below 16384.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (creationTime_ != null) {
      size += CodedOutputStream
        .computeMessageSize(1, getCreationTime());
    }
    if (width_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(2, width_);
    }
    if (height_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(3, height_);
    }
    if (metadataCase_ == 6) {
      size += CodedOutputStream
        .computeMessageSize(6, (Photo) metadata_);
    }
    if (metadataCase_ == 7) {
      size += CodedOutputStream
        .computeMessageSize(7, (Video) metadata_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof MediaMetadata)) {
      // Objects of other types fall back to the superclass comparison.
      return super.equals(obj);
    }
    MediaMetadata other = (MediaMetadata) obj;

    // Presence is compared first, so an unset creation time differs from one explicitly set to the
    // default Timestamp.
    if (hasCreationTime() != other.hasCreationTime()) return false;
    if (hasCreationTime()) {
      if (!getCreationTime()
          .equals(other.getCreationTime())) return false;
    }
    if (getWidth()
        != other.getWidth()) return false;
    if (getHeight()
        != other.getHeight()) return false;
    // Cases are compared before contents, so a default Photo and a default Video are not equal.
    if (!getMetadataCase().equals(other.getMetadataCase())) return false;
    switch (metadataCase_) {
      case 6:
        if (!getPhoto()
            .equals(other.getPhoto())) return false;
        break;
      case 7:
        if (!getVideo()
            .equals(other.getVideo())) return false;
        break;
      case 0:
      default:
    }
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A cached value of 0 counts as not computed, so a hash that happens to be 0 is recomputed on
    // each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Each included field adds its field number and then its value's hash. Width and height always
    // count, while an unset creation time or an empty one-of adds nothing, which matches the
    // checks in equals.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasCreationTime()) {
      hash = (37 * hash) + CREATION_TIME_FIELD_NUMBER;
      hash = (53 * hash) + getCreationTime().hashCode();
    }
    hash = (37 * hash) + WIDTH_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getWidth());
    hash = (37 * hash) + HEIGHT_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getHeight());
    switch (metadataCase_) {
      case 6:
        hash = (37 * hash) + PHOTO_FIELD_NUMBER;
        hash = (53 * hash) + getPhoto().hashCode();
        break;
      case 7:
        hash = (37 * hash) + VIDEO_FIELD_NUMBER;
        hash = (53 * hash) + getVideo().hashCode();
        break;
      case 0:
      default:
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload hands its input to PARSER, so all of them end in the stream
   * constructor.
   */
  public static MediaMetadata parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static MediaMetadata parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static MediaMetadata parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static MediaMetadata parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static MediaMetadata parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static MediaMetadata parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static MediaMetadata parseFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static MediaMetadata parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix before the message, so several messages can be read one after
   * another from the same stream.
   */
  public static MediaMetadata parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static MediaMetadata parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static MediaMetadata parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static MediaMetadata parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // toBuilder on DEFAULT_INSTANCE returns a fresh, empty Builder without a merge.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(MediaMetadata prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Skips the merge for the default instance, because there is nothing to copy.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      GeneratedMessageV3.BuilderParent parent) {
    // The parent is notified when this builder changes; used when the message is edited inside an
    // enclosing builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Builder for {@link MediaMetadata}.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<
        Builder> implements
      MediaMetadataOrBuilder {
    @Override
    protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return LibraryServiceProto.internal_static_google_photos_library_v1_MediaMetadata_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              MediaMetadata.class, Builder.class);
    }

    // Construct using com.google.photos.library.v1.proto.MediaMetadata.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
      }
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return LibraryServiceProto.internal_static_google_photos_library_v1_MediaMetadata_descriptor;
    }

    @Override
    public MediaMetadata getDefaultInstanceForType() {
      return MediaMetadata.getDefaultInstance();
    }

    @Override
    public MediaMetadata build() {
      // buildPartial output is checked with isInitialized, which returns true for this type, so
      // this check never throws.
      MediaMetadata result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public MediaMetadata buildPartial() {
      // Copies each field into a new message; for creation time and the one-of, a nested builder's
      // result takes precedence over the stored value.
      MediaMetadata result = new MediaMetadata(this);
      if (creationTimeBuilder_ == null) {
        result.creationTime_ = creationTime_;
      } else {
        result.creationTime_ = creationTimeBuilder_.build();
      }
      result.width_ = width_;
      result.height_ = height_;
      // Only the active one-of branch is copied, so metadata_ stays null on the result when the
      // case is 0.
      if (metadataCase_ == 6) {
        if (photoBuilder_ == null) {
          result.metadata_ = metadata_;
        } else {
          result.metadata_ = photoBuilder_.build();
        }
      }
      if (metadataCase_ == 7) {
        if (videoBuilder_ == null) {
          result.metadata_ = metadata_;
        } else {
          result.metadata_ = videoBuilder_.build();
        }
      }
      result.metadataCase_ = metadataCase_;
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return (Builder) super.clone();
    }

    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.setField(field, value);
    }
    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(Message other) {
      // Uses the typed merge when the argument is a MediaMetadata; anything else goes through the
      // reflection-based superclass merge.
      if (other instanceof MediaMetadata) {
        return mergeFrom((MediaMetadata)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(MediaMetadata other) {
      // Merging the shared empty instance changes nothing, so an identity check returns early.
      if (other == MediaMetadata.getDefaultInstance()) return this;
      if (other.hasCreationTime()) {
        mergeCreationTime(other.getCreationTime());
      }
      // Zero values are not copied, so a merge can never reset width or height to 0; call
      // setWidth(0) or setHeight(0) for that.
      if (other.getWidth() != 0L) {
        setWidth(other.getWidth());
      }
      if (other.getHeight() != 0L) {
        setHeight(other.getHeight());
      }
      // Merging a Photo into a builder that holds a Video replaces it; merging a Photo into a
      // Photo combines their fields.
      switch (other.getMetadataCase()) {
        case PHOTO: {
          mergePhoto(other.getPhoto());
          break;
        }
        case VIDEO: {
          mergeVideo(other.getVideo());
          break;
        }
        case METADATA_NOT_SET: {
          break;
        }
      }
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // parsePartialFrom skips the isInitialized check. On a parse error, the finally block still
      // merges whatever was read before the IOException is rethrown, so the builder can be left
      // partly updated.
      MediaMetadata parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (MediaMetadata) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    private int metadataCase_ = 0;
    private Object metadata_;
    public MetadataCase
        getMetadataCase() {
      return MetadataCase.forNumber(
          metadataCase_);
    }

    private Timestamp creationTime_ = null;
    private SingleFieldBuilderV3<
        Timestamp, Timestamp.Builder, TimestampOrBuilder> creationTimeBuilder_;
    public boolean hasCreationTime() {
      // The field counts as set if either the nested builder or the plain value exists.
      return creationTimeBuilder_ != null || creationTime_ != null;
    }
    public Timestamp getCreationTime() {
      if (creationTimeBuilder_ != null) {
        return creationTimeBuilder_.getMessage();
      }
      return creationTime_ == null ? Timestamp.getDefaultInstance() : creationTime_;
    }
    public TimestampOrBuilder getCreationTimeOrBuilder() {
      if (creationTimeBuilder_ != null) {
        return creationTimeBuilder_.getMessageOrBuilder();
      }
      return getCreationTime();
    }
    /**
     * Merges field by field into an existing timestamp, or stores the value as given when none
     * exists yet. For example, seconds=10, nanos=5 merged with seconds=20, nanos=0 gives
     * seconds=20, nanos=5, because a zero scalar does not overwrite.
     */
    public Builder mergeCreationTime(Timestamp value) {
      if (creationTimeBuilder_ == null) {
        if (creationTime_ != null) {
          creationTime_ =
            Timestamp.newBuilder(creationTime_).mergeFrom(value).buildPartial();
        } else {
          creationTime_ = value;
        }
        onChanged();
      } else {
        creationTimeBuilder_.mergeFrom(value);
      }

      return this;
    }

    private long width_ ;
    public long getWidth() {
      return width_;
    }
    /**
     * @param value The width to set.
     * @return This builder for chaining.
     */
    public Builder setWidth(long value) {
      
      // No range check is done, so negative values are accepted and written.
      width_ = value;
      onChanged();
      return this;
    }

    private long height_ ;
    public long getHeight() {
      return height_;
    }
    /**
     * @param value The height to set.
     * @return This builder for chaining.
     */
    public Builder setHeight(long value) {
      
      height_ = value;
      onChanged();
      return this;
    }

    private SingleFieldBuilderV3<
        Photo, Photo.Builder, PhotoOrBuilder> photoBuilder_;
    public boolean hasPhoto() {
      return metadataCase_ == 6;
    }
    public Photo getPhoto() {
      if (metadataCase_ != 6) {
        return Photo.getDefaultInstance();
      }
      return photoBuilder_ == null ? (Photo) metadata_ : photoBuilder_.getMessage();
    }
    public PhotoOrBuilder getPhotoOrBuilder() {
      if (metadataCase_ != 6) {
        return Photo.getDefaultInstance();
      }
      return photoBuilder_ == null ? (Photo) metadata_ : photoBuilder_.getMessageOrBuilder();
    }
    public Builder mergePhoto(Photo value) {
      if (photoBuilder_ == null) {
        // A stored Photo that is not the default instance is merged with the new value. Otherwise
        // the new value replaces the slot, including when the slot held a Video.
        if (metadataCase_ == 6 &&
            metadata_ != Photo.getDefaultInstance()) {
          metadata_ = Photo.newBuilder((Photo) metadata_)
              .mergeFrom(value).buildPartial();
        } else {
          metadata_ = value;
        }
        onChanged();
      } else {
        if (metadataCase_ == 6) {
          photoBuilder_.mergeFrom(value);
        }
        photoBuilder_.setMessage(value);
      }
      // Setting the case to 6 after storing the value lets getPhoto and hasPhoto see the new
      // Photo.
      metadataCase_ = 6;
      return this;
    }

    private SingleFieldBuilderV3<
        Video, Video.Builder, VideoOrBuilder> videoBuilder_;
    public boolean hasVideo() {
      return metadataCase_ == 7;
    }
    public Video getVideo() {
      if (metadataCase_ != 7) {
        return Video.getDefaultInstance();
      }
      return videoBuilder_ == null ? (Video) metadata_ : videoBuilder_.getMessage();
    }
    public VideoOrBuilder getVideoOrBuilder() {
      if (metadataCase_ != 7) {
        return Video.getDefaultInstance();
      }
      return videoBuilder_ == null ? (Video) metadata_ : videoBuilder_.getMessageOrBuilder();
    }
    public Builder mergeVideo(Video value) {
      if (videoBuilder_ == null) {
        // A stored Video that is not the default instance is merged with the new value. Otherwise
        // the new value replaces the slot, including when the slot held a Photo.
        if (metadataCase_ == 7 &&
            metadata_ != Video.getDefaultInstance()) {
          metadata_ = Video.newBuilder((Video) metadata_)
              .mergeFrom(value).buildPartial();
        } else {
          metadata_ = value;
        }
        onChanged();
      } else {
        if (metadataCase_ == 7) {
          videoBuilder_.mergeFrom(value);
        }
        videoBuilder_.setMessage(value);
      }
      // Setting the case to 7 after storing the value lets getVideo and hasVideo see the new
      // Video.
      metadataCase_ = 7;
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return (Builder) super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return (Builder) super.mergeUnknownFields(unknownFields);
    }

  }

  /**
   * A single shared empty message is created once in static initialization. It is returned by
   * getDefaultInstance and used in identity checks in toBuilder and mergeFrom.
   */
  private static final MediaMetadata DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new MediaMetadata();
  }

  public static MediaMetadata getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Each parsePartialFrom call builds a new message through the stream constructor, so parsed
   * messages never share state.
   */
  private static final Parser<MediaMetadata>
      PARSER = new AbstractParser<MediaMetadata>() {
    @Override
    public MediaMetadata parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new MediaMetadata(input, extensionRegistry);
    }
  };

  public static Parser<MediaMetadata> parser() {
    return PARSER;
  }

  @Override
  public Parser<MediaMetadata> getParserForType() {
    return PARSER;
  }

  @Override
  public MediaMetadata getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
