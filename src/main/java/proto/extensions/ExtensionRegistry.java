/*
 * Exposes the Kotlin built-ins metadata protobuf extensions as static fields and registers them
 * all with an ExtensionRegistryLite. Messages parsed with that registry can then read these
 * extension fields instead of leaving them unknown. The static initializer assigns each field once
 * from its BuiltInsProtoBuf counterpart. registerExtensions only forwards each of the twelve to
 * add.
 */
package proto.extensions;

import kotlin.reflect.jvm.internal.impl.metadata.builtins.BuiltInsProtoBuf;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite.GeneratedExtension;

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
    * Class initialization completes before this static method body runs, so every field is already
    * assigned when it reaches add. The registry keys entries by containing type and field number,
    * so calling this twice stores the same keys again.
    */
   public static void registerExtensions(ExtensionRegistryLite registrator) {
      // Call order does not affect lookups, because each extension has its own key; the calls
      // simply follow the field declaration order.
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
      INT32_EXTENSION = BuiltInsProtoBuf.packageFqName;
      // Each field holds the same object as its BuiltInsProtoBuf counterpart, not a copy, so an
      // identity comparison against either reference matches.
      MESSAGE_EXTENSION_150 = BuiltInsProtoBuf.classAnnotation;
      MESSAGE_EXTENSION_150_C = BuiltInsProtoBuf.constructorAnnotation;
      MESSAGE_EXTENSION_150_D = BuiltInsProtoBuf.functionAnnotation;
      MESSAGE_EXTENSION_150_E = BuiltInsProtoBuf.propertyAnnotation;
      MESSAGE_EXTENSION_152 = BuiltInsProtoBuf.propertyGetterAnnotation;
      MESSAGE_EXTENSION_153 = BuiltInsProtoBuf.propertySetterAnnotation;
      MAP_EXTENSION_151 = BuiltInsProtoBuf.compileTimeValue;
      MESSAGE_EXTENSION_150_I = BuiltInsProtoBuf.enumEntryAnnotation;
      MESSAGE_EXTENSION_150_J = BuiltInsProtoBuf.parameterAnnotation;
      MESSAGE_EXTENSION_150_K = BuiltInsProtoBuf.typeAnnotation;
      MESSAGE_EXTENSION_150_L = BuiltInsProtoBuf.typeParameterAnnotation;
   }
}
