/*
 * Models a Parcelable tree of items, where Commands are leaves carrying an action string and
 * Groups hold child items, together with a tree name and an enabled flag. writeToParcel writes the
 * enabled byte, the name and the top-level list; each item then writes a shared header through
 * writeItemToParcel, followed by its action or its children. CREATOR reads these back in the same
 * order. After the list is read, setTree walks every level and points each item back to the tree,
 * because that reference is not parceled. Localized names come from each item's params map, keyed
 * by locale, with a fallback to the entry whose key is the tree name.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class CommandTree implements Parcelable {
    /**
     * Raw list of Item instances (Command or Group); readList fills it directly when the tree is
     * unparceled.
     */
    private ArrayList items = new ArrayList();
    private String name;
    private boolean enabled = true;

    /**
     * Sorts in ascending position order and treats equal positions as ties. Explicit comparisons
     * keep the sign correct even for extreme values such as Integer.MIN_VALUE against 1, where
     * subtraction would overflow.
     */
    public static final Comparator<CommandTree.Item> BY_POSITION = new Comparator<CommandTree.Item>(){

        @Override
        public int compare(CommandTree.Item object1, CommandTree.Item object2) {
            if (object1.getPosition() < object2.getPosition()) {
                return -1;
            }
            if (object1.getPosition() > object2.getPosition()) {
                return 1;
            }
            return 0;
        }
    };

    public static final Parcelable.Creator<CommandTree> CREATOR = new Parcelable.Creator<CommandTree>(){

        public CommandTree createFromParcel(Parcel source) {
            CommandTree tree = new CommandTree();
            // The read order must match writeToParcel exactly: enabled byte, then name, then item
            // list. Any byte value other than zero reads back as true.
            tree.enabled = source.readByte() != 0;
            tree.name = source.readString();
            // The anonymous Creator's class loader is used to find the Command and Group CREATORs
            // for each element.
            source.readList(tree.items, this.getClass().getClassLoader());
            // The tree reference is not parceled, so it has to be set again here; without this
            // step, getLocalizedName() would dereference a null tree.
            setTree(tree.items, tree);
            return tree;
        }

        public CommandTree[] newArray(int size) {
            return new CommandTree[size];
        }
    };

    public CommandTree() {
    }

    public String getName() {
        return this.name;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.enabled ? (byte)1 : 0);
        dest.writeString(this.name);
        // For each Parcelable element, writeList records the class name and then calls that
        // element's writeToParcel.
        dest.writeList(this.items);
    }

    /**
     * Depth-first walk that sets tree on every item at every level; an element that is not an Item
     * makes the cast throw ClassCastException.
     */
    private static void setTree(List list, CommandTree tree) {
        for (Object o : list) {
            Item item = (Item)o;
            item.tree = tree;
            if (item.isGroup()) {
                setTree(item.asGroup().children, tree);
            }
        }
    }

    public static abstract class Item {
        protected int position;
        /**
         * A fresh random value is generated for every instance and is not parceled, so an item
         * read back from a parcel gets a new uuid.
         */
        protected final String uuid = UUID.randomUUID().toString();
        /**
         * parent and tree are not written to the parcel, so items read back have parent null;
         * CommandTree.CREATOR sets tree again on items it reads.
         */
        protected Group parent;
        protected HashMap params = new HashMap();
        protected CommandTree tree;
        protected boolean visible = true;

        public Command asCommand() {
            if (!(this instanceof Command)) {
                throw new IllegalArgumentException("Can't process current item as command");
            }
            return (Command)this;
        }

        public Group asGroup() {
            if (!(this instanceof Group)) {
                throw new IllegalArgumentException("Can't process current item as group");
            }
            return (Group)this;
        }

        public int getPosition() {
            return this.position;
        }

        public final Group getParent() {
            return this.parent;
        }

        /**
         * Returns the params entry whose key is the tree's name, or null if there is none; it
         * needs tree to be set first.
         */
        public String getLocalizedName() {
            return (String)this.params.get(this.tree.getName());
        }

        /**
         * Example: with params {"en"="Call"}, asking for "en" returns "Call", while asking for
         * "fr" falls back to the entry keyed by the tree name.
         */
        public String getLocalizedName(String locale) {
            String ret = (String)this.params.get(locale);
            if (ret == null) {
                ret = this.getLocalizedName();
            }
            return ret;
        }

        public boolean isCommand() {
            return this instanceof Command;
        }

        public boolean isGroup() {
            return this instanceof Group;
        }

        public boolean isVisible() {
            return this.visible;
        }

        public void readItemFromParcel(Parcel source) {
            // Reads must follow the order used by writeItemToParcel: visible, group flag,
            // position, then params.
            boolean i = source.readByte() != 0;
            // skip the group flag
            source.readByte();
            int p = source.readInt();
            HashMap m = new HashMap();
            source.readMap(m, this.getClass().getClassLoader());
            this.visible = i;
            this.position = p;
            // Merges the map into params instead of replacing it; on a freshly constructed item
            // params is still empty, so the result is just the parceled map.
            this.params.putAll(m);
            m.clear();
        }

        public void writeItemToParcel(Parcel dest) {
            dest.writeByte((byte)(this.isVisible() ? 1 : 0));
            // The flag is written for both kinds so the layout stays the same; readItemFromParcel
            // reads it and discards it.
            dest.writeByte((byte)(this.isGroup() ? 1 : 0));
            dest.writeInt(this.position);
            dest.writeMap(this.params);
        }
    }

    public static class Command
    extends Item
    implements Parcelable {
        public static final Parcelable.Creator<Command> CREATOR = new Parcelable.Creator<Command>(){

            public Command createFromParcel(Parcel source) {
                Command cmd = new Command();
                // The header has to be read before the action because writeToParcel writes it
                // first.
                cmd.readItemFromParcel(source);
                cmd.action = source.readString();
                return cmd;
            }

            public Command[] newArray(int size) {
                return new Command[size];
            }
        };
        protected String action;

        public Command() {
        }

        public String getAction() {
            return this.action;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            super.writeItemToParcel(dest);
            dest.writeString(this.action);
        }
    }

    public static class Group
    extends Item
    implements Parcelable {
        public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>(){

            public Group createFromParcel(Parcel source) {
                Group grp = new Group();
                grp.readItemFromParcel(source);
                // Children are read recursively through their own CREATORs; their tree is set
                // later by setTree when the whole CommandTree is read.
                source.readList(grp.children, this.getClass().getClassLoader());
                return grp;
            }

            public Group[] newArray(int size) {
                return new Group[size];
            }
        };
        protected ArrayList children = new ArrayList();

        public Group() {
        }

        public int describeContents() {
            return 0;
        }

        public List<Item> getChildren() {
            // Returns a read-only view that still reflects later changes to children.
            return Collections.unmodifiableList(this.children);
        }

        public void writeToParcel(Parcel dest, int flags) {
            super.writeItemToParcel(dest);
            dest.writeList(this.children);
        }
    }

}
