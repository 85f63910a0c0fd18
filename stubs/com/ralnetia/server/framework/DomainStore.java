// Stand-in for the outside OLAP server API: the domain store (standalone servers, read-only clusters) in the XML
// file named by RalnetiaProperties.getDomainStoreFileName(); its clusters are mirrored into SVClusterManager.
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.domain.EssClusterProperties;
import com.ralnetia.api.session.RalnetiaProperties;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class DomainStore {
    public static final int TYPE_SERVER = 2, TYPE_CLUSTER = 8;
    public static final int ERR_EXISTS = 1056024, ERR_NOT_FOUND = 1056025, ERR_BAD_NAME = 1056026;

    private static DomainStore instance;

    private final File file;   // null: kept in memory only
    /** type -> lower-case name -> object (servers are kept as properties with an empty component list). */
    private final Map<Integer, Map<String, EssClusterProperties>> objects = new TreeMap<>();

    private DomainStore(File file) { this.file = file; }

    /** The store, read from its file on first use. */
    public static synchronized DomainStore get() {
        if (instance == null) {
            File f = null;
            try {
                f = new File(RalnetiaProperties.getInstance().getDomainStoreFileName());
            } catch (EssException e) {
                // no settings: the store lives in memory
            }
            instance = new DomainStore(f);
            instance.load();
        }
        return instance;
    }

    public synchronized void create(String name, int type) throws EssException {
        if (name == null || name.trim().isEmpty()) throw EssMainConnectionContext.error(ERR_BAD_NAME, "The name must not be empty");
        name = name.trim();
        Map<String, EssClusterProperties> m = objects.computeIfAbsent(type, t -> new LinkedHashMap<>());
        if (m.containsKey(name.toLowerCase())) throw EssMainConnectionContext.error(ERR_EXISTS, kind(type) + " " + name + " already exists");
        m.put(name.toLowerCase(), new EssClusterProperties(name, ""));
        if (type == TYPE_CLUSTER) SVClusterManager.putCluster(new SVCluster(name));
        save();
    }

    public synchronized void delete(String name, int type) throws EssException {
        EssClusterProperties p = find(name, type);
        objects.get(type).remove(p.name.toLowerCase());
        if (type == TYPE_CLUSTER) SVClusterManager.removeCluster(p.name);
        save();
    }

    public synchronized String[] names(int type) {
        return objects.getOrDefault(type, Map.of()).values().stream().map(p -> p.name).toArray(String[]::new);
    }

    public synchronized EssClusterProperties properties(String name, int type) throws EssException {
        return copy(find(name, type));
    }

    public synchronized Serializable[] all(int type) {
        return objects.getOrDefault(type, Map.of()).values().stream().map(DomainStore::copy).toArray(Serializable[]::new);
    }

    /** Replaces description and components; a cluster's running components follow (states of kept ones stay). */
    public synchronized void setProperties(String name, int type, EssClusterProperties props) throws EssException {
        EssClusterProperties p = find(name, type);
        String comps = props.svcCompNames == null ? "" : props.svcCompNames.trim();
        if (type == TYPE_CLUSTER) {
            for (String c : comps.split(";")) {
                if (!c.trim().isEmpty() && parts(c).length != 3)
                    throw EssMainConnectionContext.error(ERR_BAD_NAME, "Cluster component " + c.trim() + " is not server/application/cube");
            }
        }
        p.desc = props.desc == null ? "" : props.desc;
        p.svcCompNames = comps;
        if (type == TYPE_CLUSTER) sync(p);
        save();
    }

    private EssClusterProperties find(String name, int type) throws EssException {
        EssClusterProperties p = name == null ? null : objects.getOrDefault(type, Map.of()).get(name.trim().toLowerCase());
        if (p == null) throw EssMainConnectionContext.error(ERR_NOT_FOUND, kind(type) + " " + name + " does not exist");
        return p;
    }

    /** Makes the running cluster hold exactly the stored components. */
    private static void sync(EssClusterProperties p) {
        SVCluster c = SVClusterManager.getCluster(p.name);
        if (c == null) SVClusterManager.putCluster(c = new SVCluster(p.name));
        Map<String, String[]> wanted = new LinkedHashMap<>();
        for (String s : p.svcCompNames.split(";")) {
            if (!s.trim().isEmpty()) wanted.put(String.join("/", parts(s)).toLowerCase(), parts(s));
        }
        for (int i = c.getCountComponents() - 1; i >= 0; i--) {
            SVClusterComp comp = c.getComponent(i);
            if (!wanted.containsKey(comp.toString().toLowerCase())) c.removeComponent(comp.getComponent());
        }
        for (String[] w : wanted.values()) c.addComponent(w);
    }

    private static String[] parts(String comp) {
        String[] s = comp.trim().split("/", -1);
        for (int i = 0; i < s.length; i++) {
            s[i] = s[i].trim();
            if (s[i].isEmpty()) return new String[0];
        }
        return s;
    }

    private static EssClusterProperties copy(EssClusterProperties p) {
        EssClusterProperties c = new EssClusterProperties(p.name, p.desc);
        c.svcCompNames = p.svcCompNames;
        return c;
    }

    private static String kind(int type) {
        return type == TYPE_SERVER ? "Server" : type == TYPE_CLUSTER ? "Cluster" : "Object";
    }

    private void load() {
        if (file == null || !file.isFile()) return;
        try {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            NodeList l = d.getElementsByTagName("object");
            for (int i = 0; i < l.getLength(); i++) {
                Element e = (Element) l.item(i);
                int type = Integer.parseInt(e.getAttribute("type"));
                EssClusterProperties p = new EssClusterProperties(e.getAttribute("name"), e.getAttribute("description"));
                p.svcCompNames = e.getAttribute("components");
                objects.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(p.name.toLowerCase(), p);
                if (type == TYPE_CLUSTER) sync(p);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the domain store " + file + ": " + e.getMessage(), e);
        }
    }

    private void save() throws EssException {
        if (file == null) return;
        try {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = d.createElement("domain");
            d.appendChild(root);
            for (Map.Entry<Integer, Map<String, EssClusterProperties>> t : objects.entrySet()) {
                for (EssClusterProperties p : t.getValue().values()) {
                    Element e = d.createElement("object");
                    e.setAttribute("type", String.valueOf(t.getKey()));
                    e.setAttribute("name", p.name);
                    e.setAttribute("description", p.desc);
                    e.setAttribute("components", p.svcCompNames);
                    root.appendChild(e);
                }
            }
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            Transformer tr = TransformerFactory.newInstance().newTransformer();
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            tr.transform(new DOMSource(d), new StreamResult(file));
        } catch (Exception e) {
            throw EssMainConnectionContext.error(1056027, "Cannot write the domain store " + file + ": " + e.getMessage());
        }
    }
}
