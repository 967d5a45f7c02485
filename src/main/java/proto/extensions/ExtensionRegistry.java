package proto.extensions;

import r9.C_2;
import r9.G_2;
import r9.Q;
import r9.W_2;
import r9.Z_2;
import r9.d_2;
import r9.g_2;
import r9.j_2;
import r9.l;
import r9.t_2;
import r9.y_2;

import x9.K_2;
import x9.h_2;
import x9.n_2;
import x9.o_2;

/**
 * Extension descriptors for field numbers 150 to 153, and a method that registers them all.
 */
public abstract class ExtensionRegistry {
   public static final n_2 INT32_EXTENSION;
   public static final n_2 MESSAGE_EXTENSION_150;
   public static final n_2 MESSAGE_EXTENSION_150_C;
   public static final n_2 MESSAGE_EXTENSION_150_D;
   public static final n_2 MESSAGE_EXTENSION_150_E;
   public static final n_2 MESSAGE_EXTENSION_152;
   public static final n_2 MESSAGE_EXTENSION_153;
   public static final n_2 MAP_EXTENSION_151;
   public static final n_2 MESSAGE_EXTENSION_150_I;
   public static final n_2 MESSAGE_EXTENSION_150_J;
   public static final n_2 MESSAGE_EXTENSION_150_K;
   public static final n_2 MESSAGE_EXTENSION_150_L;

   /**
    * Every descriptor declared below must also be added here, or it is never registered through
    * this method.
    */
   public static void registerExtensions(h_2 registrator) {
      registrator.a(INT32_EXTENSION);
      registrator.a(MESSAGE_EXTENSION_150);
      registrator.a(MESSAGE_EXTENSION_150_C);
      registrator.a(MESSAGE_EXTENSION_150_D);
      registrator.a(MESSAGE_EXTENSION_150_E);
      registrator.a(MESSAGE_EXTENSION_152);
      registrator.a(MESSAGE_EXTENSION_153);
      registrator.a(MAP_EXTENSION_151);
      registrator.a(MESSAGE_EXTENSION_150_I);
      registrator.a(MESSAGE_EXTENSION_150_J);
      registrator.a(MESSAGE_EXTENSION_150_K);
      registrator.a(MESSAGE_EXTENSION_150_L);
   }

   static {
      // The number alone is not unique here: 150 appears with eight different first arguments, and
      // 151 once as INT32 on C_2.F and once as a MESSAGE map on G_2.P.
      INT32_EXTENSION = o_2.h(C_2.F, 0, null, 151, K_2.INT32, Integer.class);
      MESSAGE_EXTENSION_150 = o_2.g(j_2.e0, g_2.B, 150, K_2.MESSAGE, g_2.class);
      MESSAGE_EXTENSION_150_C = o_2.g(l.D, g_2.B, 150, K_2.MESSAGE, g_2.class);
      MESSAGE_EXTENSION_150_D = o_2.g(y_2.P, g_2.B, 150, K_2.MESSAGE, g_2.class);
      MESSAGE_EXTENSION_150_E = o_2.g(G_2.P, g_2.B, 150, K_2.MESSAGE, g_2.class);
      MESSAGE_EXTENSION_152 = o_2.g(G_2.P, g_2.B, 152, K_2.MESSAGE, g_2.class);
      MESSAGE_EXTENSION_153 = o_2.g(G_2.P, g_2.B, 153, K_2.MESSAGE, g_2.class);
      MAP_EXTENSION_151 = o_2.h(G_2.P, d_2.K, d_2.K, 151, K_2.MESSAGE, d_2.class);
      MESSAGE_EXTENSION_150_I = o_2.g(t_2.B, g_2.B, 150, K_2.MESSAGE, g_2.class);
      MESSAGE_EXTENSION_150_J = o_2.g(Z_2.G, g_2.B, 150, K_2.MESSAGE, g_2.class);
      MESSAGE_EXTENSION_150_K = o_2.g(Q.O, g_2.B, 150, K_2.MESSAGE, g_2.class);
      MESSAGE_EXTENSION_150_L = o_2.g(W_2.H, g_2.B, 150, K_2.MESSAGE, g_2.class);
   }
}
