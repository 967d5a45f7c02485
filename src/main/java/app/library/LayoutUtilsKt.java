/*
 * Holds three unrelated static helpers: a check that throws when a scrolling layout's constraints
 * are unbounded along its scroll axis, a UTF-8 decoder, and a tree-rewriting pipeline. The
 * pipeline works on ua.p_2 values whose a field is a node list and whose b field is a list of
 * child trees. foldTrees grafts each tree onto the leaves of the next one through appendTree, then
 * passes the result to regroupNodes. regroupNodes merges runs of ua.h_2 group nodes, pushes ua.w_2
 * marker nodes down to the leaves, and lifts empty intermediate levels. The decoder never throws
 * on bad bytes; it throws only when the range is out of bounds.
 */
package app.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class LayoutUtilsKt {
    /**
     * Throws IllegalStateException when the bound on the scroll axis equals Integer.MAX_VALUE,
     * which the messages treat as an infinite maximum; the cross axis is never checked.
     */
    public static final void verifyScrollConstraints(long constraints, z.a0_2 orientation) {
        String message;
        // Only Vertical compares f1.a_2.g; every other orientation value, null included, goes to
        // the else branch and compares f1.a_2.h.
        if (orientation == z.a0_2.Vertical) {
            if (f1.a_2.g(constraints) == Integer.MAX_VALUE) {
                message = "Vertically scrollable component was measured with an infinity maximum height constraints, which is disallowed. One of the common reasons is nesting layouts like LazyColumn and Column(Modifier.verticalScroll()). If you want to add a header before the list of items please add a header as a separate item() before the main items() inside the LazyColumn scope. There are could be other reasons for this to happen: your ComposeView was added into a LinearLayout with some weight, you applied Modifier.wrapContentSize(unbounded = true) or wrote a custom layout. Please try to remove the source of infinite constraints in the hierarchy above the scrolling container.";
                throw new IllegalStateException(message);
            }
        } else if (f1.a_2.h(constraints) == Integer.MAX_VALUE) {
            message = "Horizontally scrollable component was measured with an infinity maximum width constraints, which is disallowed. One of the common reasons is nesting layouts like LazyRow and Row(Modifier.horizontalScroll()). If you want to add a header before the list of items please add a header as a separate item() before the main items() inside the LazyRow scope. There are could be other reasons for this to happen: your ComposeView was added into a LinearLayout with some weight, you applied Modifier.wrapContentSize(unbounded = true) or wrote a custom layout. Please try to remove the source of infinite constraints in the hierarchy above the scrolling container.";
            throw new IllegalStateException(message);
        }
    }

    /** Decodes bytes[index, endIndex) as UTF-8, replacing malformed sequences with U+FFFD. */
    public static final String decodeUtf8(int index, byte[] bytes, int endIndex) {
        int nextCharIndex;
        int byteCount;
        int length = bytes.length;
        // The range must satisfy 0 <= index <= endIndex <= bytes.length; an empty range (index ==
        // endIndex) passes and yields zero chars.
        if (index >= 0 && endIndex <= length && index <= endIndex) {
            // One char per input byte is always enough: sequences of 1, 2 or 3 bytes produce one
            // char, a 4-byte sequence produces two, and each replacement consumes at least one
            // byte.
            char[] chars = new char[endIndex - index];
            int charIndex = 0;
            while (index < endIndex) {
                byte lead = bytes[index];
                // A non-negative byte is ASCII; this inner loop copies a whole run of them,
                // stopping at the first negative byte or at endIndex.
                if (lead >= 0) {
                    int asciiIndex = charIndex + 1;
                    chars[charIndex] = (char) lead;
                    index++;
                    while (true) {
                        if (index >= endIndex) {
                            charIndex = asciiIndex;
                            break;
                        }
                        byte next = bytes[index];
                        if (next < 0) {
                            break;
                        }
                        index++;
                        chars[asciiIndex] = (char) next;
                        asciiIndex++;
                    }
                    charIndex = asciiIndex;
                } else if (lead >> 5 == -2) {
                    int secondIndex = index + 1;
                    // If the sequence is cut off at endIndex, one U+FFFD is written and only the
                    // lead byte is consumed.
                    if (endIndex <= secondIndex) {
                        chars[charIndex] = '\ufffd';
                        byteCount = 1;
                        nextCharIndex = charIndex + 1;
                    } else {
                        byte second = bytes[secondIndex];
                        // If the second byte is not a 10xxxxxx continuation, only the lead is
                        // consumed, so that byte is examined again as a new lead.
                        if ((second & 192) != 128) {
                            chars[charIndex] = '\ufffd';
                            nextCharIndex = charIndex + 1;
                            byteCount = 1;
                        } else {
                            // The constant cancels both the sign extension and the prefix bits;
                            // for C3 A9, lead = -61 and second = -87, and the XOR gives 0xE9 =
                            // 233.
                            int codePoint = (second ^ 3968) ^ (lead << 6);
                            // Values below 128 mean an overlong encoding (for example a C0 or C1
                            // lead), which is replaced rather than decoded.
                            if (codePoint < 128) {
                                nextCharIndex = charIndex + 1;
                                chars[charIndex] = '\ufffd';
                            } else {
                                nextCharIndex = charIndex + 1;
                                chars[charIndex] = (char) codePoint;
                            }
                            byteCount = 2;
                        }
                    }
                    index += byteCount;
                    charIndex = nextCharIndex;
                } else if (lead >> 4 == -2) {
                    int thirdIndex = index + 2;
                    if (endIndex <= thirdIndex) {
                        chars[charIndex] = '\ufffd';
                        int secondIndex = index + 1;
                        // For a truncated sequence, one byte is consumed, or two when a valid
                        // continuation follows the lead.
                        byteCount = (endIndex <= secondIndex || (bytes[secondIndex] & 192) != 128) ? 1 : 2;
                        nextCharIndex = charIndex + 1;
                    } else {
                        byte second = bytes[index + 1];
                        if ((second & 192) != 128) {
                            chars[charIndex] = '\ufffd';
                            nextCharIndex = charIndex + 1;
                            byteCount = 1;
                        } else {
                            byte third = bytes[thirdIndex];
                            if ((third & 192) == 128) {
                                // For E2 82 AC, lead = -30, second = -126 and third = -84, and the
                                // XOR chain gives 0x20AC = 8364.
                                int codePoint = (lead << 12) ^ (third ^ ((-123008) ^ (second << 6)));
                                // Results below 2048 are overlong, and 55296 to 57343 are
                                // surrogate code points; either writes U+FFFD and still consumes
                                // all 3 bytes.
                                if (codePoint < 2048) {
                                    chars[charIndex] = '\ufffd';
                                    nextCharIndex = charIndex + 1;
                                } else if (55296 <= codePoint && codePoint < 57344) {
                                    chars[charIndex] = '\ufffd';
                                    nextCharIndex = charIndex + 1;
                                } else {
                                    nextCharIndex = charIndex + 1;
                                    chars[charIndex] = (char) codePoint;
                                }
                                byteCount = 3;
                            } else {
                                chars[charIndex] = '\ufffd';
                                nextCharIndex = charIndex + 1;
                                // Lead and second form a valid prefix but the third byte does not
                                // continue it, so both are consumed as one U+FFFD.
                                byteCount = 2;
                            }
                        }
                    }
                    index += byteCount;
                    charIndex = nextCharIndex;
                } else if (lead >> 3 == -2) {
                    int fourthIndex = index + 3;
                    if (endIndex <= fourthIndex) {
                        chars[charIndex] = '\ufffd';
                        int secondIndex = index + 1;
                        if (endIndex <= secondIndex || (bytes[secondIndex] & 192) != 128) {
                            byteCount = 1;
                        } else {
                            int thirdIndex = index + 2;
                            // The bytes consumed equal 1 plus the number of leading continuation
                            // bytes present before endIndex, capped at 3.
                            byteCount = (endIndex <= thirdIndex || (bytes[thirdIndex] & 192) != 128) ? 2 : 3;
                        }
                        nextCharIndex = charIndex + 1;
                    } else {
                        byte second = bytes[index + 1];
                        if ((second & 192) != 128) {
                            chars[charIndex] = '\ufffd';
                            nextCharIndex = charIndex + 1;
                            byteCount = 1;
                        } else {
                            byte third = bytes[index + 2];
                            if ((third & 192) != 128) {
                                chars[charIndex] = '\ufffd';
                                nextCharIndex = charIndex + 1;
                                byteCount = 2;
                            } else {
                                byte fourth = bytes[fourthIndex];
                                if ((fourth & 192) == 128) {
                                    // For F0 9F 98 80 the XOR chain yields 0x1F600 = 128512.
                                    int codePoint = (lead << 18) ^ (fourth ^ ((3678080 ^ (third << 6)) ^ (second << 12)));
                                    // Values above 1114111 (U+10FFFF), surrogates, and values
                                    // below 65536 (overlong) each become a single U+FFFD.
                                    if (codePoint > 1114111) {
                                        chars[charIndex] = '\ufffd';
                                        nextCharIndex = charIndex + 1;
                                    } else if (55296 <= codePoint && codePoint < 57344) {
                                        chars[charIndex] = '\ufffd';
                                        nextCharIndex = charIndex + 1;
                                    } else if (codePoint < 65536) {
                                        chars[charIndex] = '\ufffd';
                                        nextCharIndex = charIndex + 1;
                                    } else if (codePoint != 65533) {
                                        // Splits the value into a UTF-16 pair; 128512 >>> 10 = 125
                                        // and 125 + 55232 = 0xD83D, then (128512 & 1023) + 56320 =
                                        // 512 + 56320 = 0xDE00.
                                        int lowIndex = charIndex + 1;
                                        chars[charIndex] = (char) ((codePoint >>> 10) + 55232);
                                        nextCharIndex = lowIndex + 1;
                                        chars[lowIndex] = (char) ((codePoint & 1023) + 56320);
                                    } else {
                                        chars[charIndex] = (char) codePoint;
                                        nextCharIndex = charIndex + 1;
                                    }
                                    byteCount = 4;
                                } else {
                                    chars[charIndex] = '\ufffd';
                                    nextCharIndex = charIndex + 1;
                                    byteCount = 3;
                                }
                            }
                        }
                    }
                    index += byteCount;
                    charIndex = nextCharIndex;
                } else {
                    // Stray continuation bytes (0x80 to 0xBF) and leads 0xF8 to 0xFF each consume
                    // one byte and produce one U+FFFD.
                    chars[charIndex] = '\ufffd';
                    charIndex++;
                    index++;
                }
            }
            // Only the filled prefix chars[0, charIndex) is passed on, since replacements and
            // multi-byte sequences leave the array partly unused.
            return Z9.z_2.T(chars, 0, charIndex);
        }
        // index has not changed yet on this path, so the message reports the beginIndex the caller
        // passed in.
        StringBuilder sb = new StringBuilder("size=");
        sb.append(length);
        sb.append(" beginIndex=");
        sb.append(index);
        sb.append(" endIndex=");
        sb.append(endIndex);
        throw new IndexOutOfBoundsException(sb.toString());
    }

    /** Appends the trees one after another, starting from the last, and regroups the result. */
    public static final ua.p_2 foldTrees(List<ua.p_2> list) {
        // The fold starts from a tree whose node list and child list are both u8.w_2.v.
        u8.w_2 emptyList = u8.w_2.v;
        ua.p_2 tree = new ua.p_2(emptyList, emptyList);
        if (!list.isEmpty()) {
            // Walks from the last element to the first, so each earlier tree is grafted above the
            // accumulated result; for [A, B, C] the result is A over B over C.
            ListIterator<ua.p_2> listIterator = list.listIterator(list.size());
            while (listIterator.hasPrevious()) {
                tree = appendTree(listIterator.previous(), tree);
            }
        }
        // The initial marker list given to regroupNodes is also u8.w_2.v.
        return regroupNodes(tree, emptyList);
    }

    /**
     * Grafts tail under every leaf of tree, keeping the nodes of inner levels unchanged; a tree
     * with leaves B and C gets tail attached below each of them.
     */
    public static final ua.p_2 appendTree(ua.p_2 tree, ua.p_2 tail) {
        // Inner node: recurse into each child with the same tail, keeping this level's node list.
        if (!tree.b.isEmpty()) {
            List<ua.p_2> children = tree.b;
            ArrayList appended = new ArrayList(u8.q_2.i0(children, 10));
            for (ua.p_2 child : children) {
                appended.add(appendTree(child, tail));
            }
            return new ua.p_2(tree.a, appended);
        }
        // Leaf: its node list is combined with tail.a through u8.o_2.U0, and it takes tail.b as
        // its children; every leaf ends up holding the same tail.b reference.
        return new ua.p_2(u8.o_2.U0((Collection) tree.a, (Iterable) tail.a), tail.b);
    }

    /**
     * Merges consecutive groups, moves markers down to the leaves and carries a trailing group
     * into the children when one of them already starts with a group.
     */
    public static final ua.p_2 regroupNodes(ua.p_2 tree, List list) {
        // pendingGroup collects the items of consecutive ua.h_2 nodes until another kind of node
        // ends the run.
        List pendingGroup = null;
        ArrayList nodes = new ArrayList();
        // Markers inherited from ancestors start this list, and this level's ua.w_2 nodes are
        // added to it before any child is visited.
        ArrayList markers = u8.o_2.k1((Collection) list);
        for (ua.o_2 node : (List<ua.o_2>) tree.a) {
            // For [G1, W, G2, X], W moves to markers, so G1 and G2 stay consecutive and become one
            // group followed by X.
            if (node instanceof ua.h_2) {
                if (pendingGroup != null) {
                    pendingGroup.addAll((Collection) ((ua.h_2) node).a);
                } else {
                    pendingGroup = u8.o_2.k1((Collection) ((ua.h_2) node).a);
                }
            } else if (node instanceof ua.w_2) {
                // Markers are removed from this level and handed down to the children through the
                // recursive call.
                markers.add(node);
            } else {
                // Any other node closes the pending run, emitting it as a single ua.h_2 just
                // before the node.
                if (pendingGroup != null) {
                    nodes.add(new ua.h_2(pendingGroup));
                    pendingGroup = null;
                }
                nodes.add(node);
            }
        }
        List<ua.p_2> children = tree.b;
        ArrayList flattened = new ArrayList();
        Iterator childIterator = children.iterator();
        while (childIterator.hasNext()) {
            // Each child is regrouped with the markers collected so far, so markers accumulate on
            // the way down the tree.
            ua.p_2 regrouped = regroupNodes((ua.p_2) childIterator.next(), markers);
            List regroupedTrees;
            // A regrouped child with nodes is kept; one with no nodes but with children is
            // replaced by those children; one with neither is kept as it is.
            if (!regrouped.a.isEmpty()) {
                regroupedTrees = LibraryScreensKt.singletonListOf(regrouped);
            } else {
                Collection collection = regrouped.b;
                if (collection.isEmpty()) {
                    collection = LibraryScreensKt.singletonListOf(regrouped);
                }
                regroupedTrees = (List) collection;
            }
            u8.u_2.m0(flattened, (Iterable) regroupedTrees);
        }
        List childTrees;
        // With no children left, this level gets one leaf whose nodes are the accumulated markers,
        // which is how markers reach the leaves.
        if (flattened.isEmpty()) {
            childTrees = LibraryScreensKt.singletonListOf(new ua.p_2(markers, u8.w_2.v));
        } else {
            childTrees = flattened;
        }
        // A run of groups that ends the node list is handled differently from one followed by
        // another node.
        if (pendingGroup == null) {
            return new ua.p_2(nodes, childTrees);
        }
        // Checks whether any child's first node, as returned by u8.o_2.H0, is a group.
        boolean childStartsWithGroup = false;
        Iterator iterator = childTrees.iterator();
        while (iterator.hasNext()) {
            ua.o_2 firstNode = (ua.o_2) u8.o_2.H0(((ua.p_2) iterator.next()).a);
            if (firstNode instanceof ua.h_2) {
                childStartsWithGroup = true;
                break;
            }
        }
        // If no child starts with a group, the trailing run stays at this level as its last node.
        if (!childStartsWithGroup) {
            nodes.add(new ua.h_2(pendingGroup));
            return new ua.p_2(nodes, childTrees);
        }
        // Otherwise the run is pushed into every child, so that none of them ends up with two
        // adjacent groups across the level boundary.
        ArrayList mergedChildren = new ArrayList(u8.q_2.i0(childTrees, 10));
        for (ua.p_2 child : (List<ua.p_2>) childTrees) {
            ua.o_2 firstChildNode = (ua.o_2) u8.o_2.H0(child.a);
            List newNodes;
            // A child that starts with a group gets a single group holding pendingGroup's items
            // before its own, followed by u8.o_2.A0(child.a, 1).
            if (firstChildNode instanceof ua.h_2) {
                newNodes = u8.o_2.U0((Collection) LibraryScreensKt.singletonListOf(new ua.h_2(u8.o_2.U0(pendingGroup, (Iterable) ((ua.h_2) firstChildNode).a))), (Iterable) u8.o_2.A0((Iterable) child.a, 1));
            } else if (firstChildNode != null) {
                newNodes = u8.o_2.U0((Collection) LibraryScreensKt.singletonListOf(new ua.h_2(pendingGroup)), (Iterable) child.a);
            } else {
                newNodes = LibraryScreensKt.singletonListOf(new ua.h_2(pendingGroup));
            }
            mergedChildren.add(new ua.p_2(newNodes, child.b));
        }
        return new ua.p_2(nodes, mergedChildren);
    }
}
