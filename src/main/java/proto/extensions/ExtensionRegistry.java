package proto.extensions;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite.GeneratedExtension;
import kotlin.reflect.jvm.internal.impl.protobuf.WireFormat;

/**
 * Extension descriptors for field numbers 150 to 153, and a method that registers them all.
 */
public abstract class ExtensionRegistry {
   public static final GeneratedExtension INT32_EXTENSION;
   public static final GeneratedExtension MESSAGE_EXTENSION_150;
   public static final GeneratedExtension MESSAGE_EXTENSION_150_C;
   public static final GeneratedExtension MESSAGE_EXTENSION_150_D;
   public static final GeneratedExtension MESSAGE_EXTENSION_150_E;
   public static final GeneratedExtension MESSAGE_EXTENSION_152;
   public static final GeneratedExtension MESSAGE_EXTENSION_153;
   public static final GeneratedExtension MAP_EXTENSION_151;
   public static final GeneratedExtension MESSAGE_EXTENSION_150_I;
   public static final GeneratedExtension MESSAGE_EXTENSION_150_J;
   public static final GeneratedExtension MESSAGE_EXTENSION_150_K;
   public static final GeneratedExtension MESSAGE_EXTENSION_150_L;

   /**
    * Every descriptor declared below must also be added here, or it is never registered through
    * this method.
    */
   public static void registerExtensions(ExtensionRegistryLite registrator) {
      registrator.add(INT32_EXTENSION);
      registrator.add(MESSAGE_EXTENSION_150);
      registrator.add(MESSAGE_EXTENSION_150_C);
      registrator.add(MESSAGE_EXTENSION_150_D);
      registrator.add(MESSAGE_EXTENSION_150_E);
      registrator.add(MESSAGE_EXTENSION_152);
      registrator.add(MESSAGE_EXTENSION_153);
      registrator.add(MAP_EXTENSION_151);
      registrator.add(MESSAGE_EXTENSION_150_I);
      registrator.add(MESSAGE_EXTENSION_150_J);
      registrator.add(MESSAGE_EXTENSION_150_K);
      registrator.add(MESSAGE_EXTENSION_150_L);
   }

   static {
      // The number alone is not unique here: 150 appears with eight different first arguments, and
      // 151 once as INT32 on Package and once as a MESSAGE (an Annotation.Argument.Value) on Property.
      INT32_EXTENSION = GeneratedMessageLite.newSingularGeneratedExtension(ProtoBuf.Package.getDefaultInstance(), 0, null, null, 151, WireFormat.FieldType.INT32, Integer.class);
      MESSAGE_EXTENSION_150 = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf.Class.getDefaultInstance(), ProtoBuf.Annotation.getDefaultInstance(), null, 150, WireFormat.FieldType.MESSAGE, false, ProtoBuf.Annotation.class);
      MESSAGE_EXTENSION_150_C = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf.Constructor.getDefaultInstance(), ProtoBuf.Annotation.getDefaultInstance(), null, 150, WireFormat.FieldType.MESSAGE, false, ProtoBuf.Annotation.class);
      MESSAGE_EXTENSION_150_D = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf.Function.getDefaultInstance(), ProtoBuf.Annotation.getDefaultInstance(), null, 150, WireFormat.FieldType.MESSAGE, false, ProtoBuf.Annotation.class);
      MESSAGE_EXTENSION_150_E = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf.Property.getDefaultInstance(), ProtoBuf.Annotation.getDefaultInstance(), null, 150, WireFormat.FieldType.MESSAGE, false, ProtoBuf.Annotation.class);
      MESSAGE_EXTENSION_152 = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf.Property.getDefaultInstance(), ProtoBuf.Annotation.getDefaultInstance(), null, 152, WireFormat.FieldType.MESSAGE, false, ProtoBuf.Annotation.class);
      MESSAGE_EXTENSION_153 = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf.Property.getDefaultInstance(), ProtoBuf.Annotation.getDefaultInstance(), null, 153, WireFormat.FieldType.MESSAGE, false, ProtoBuf.Annotation.class);
      MAP_EXTENSION_151 = GeneratedMessageLite.newSingularGeneratedExtension(ProtoBuf.Property.getDefaultInstance(), ProtoBuf.Annotation.Argument.Value.getDefaultInstance(), ProtoBuf.Annotation.Argument.Value.getDefaultInstance(), null, 151, WireFormat.FieldType.MESSAGE, ProtoBuf.Annotation.Argument.Value.class);
      MESSAGE_EXTENSION_150_I = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf.EnumEntry.getDefaultInstance(), ProtoBuf.Annotation.getDefaultInstance(), null, 150, WireFormat.FieldType.MESSAGE, false, ProtoBuf.Annotation.class);
      MESSAGE_EXTENSION_150_J = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf.ValueParameter.getDefaultInstance(), ProtoBuf.Annotation.getDefaultInstance(), null, 150, WireFormat.FieldType.MESSAGE, false, ProtoBuf.Annotation.class);
      MESSAGE_EXTENSION_150_K = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf.Type.getDefaultInstance(), ProtoBuf.Annotation.getDefaultInstance(), null, 150, WireFormat.FieldType.MESSAGE, false, ProtoBuf.Annotation.class);
      MESSAGE_EXTENSION_150_L = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf.TypeParameter.getDefaultInstance(), ProtoBuf.Annotation.getDefaultInstance(), null, 150, WireFormat.FieldType.MESSAGE, false, ProtoBuf.Annotation.class);
   }
}
