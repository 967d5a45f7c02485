#!/usr/bin/env python3
"""Writes the flat dependency block of pom.xml. Run by hand when the roots below change.

Maven can't resolve the AndroidX graph by itself (AAR-only artifacts named without a type, exact
version ranges, BOMs that manage only jars), so this walks the POMs from the roots, takes the
highest version requested of each artifact (a POM's own dependencyManagement and imported BOMs
count as constraints), takes aar or jar from each POM's packaging, and writes one exact dependency
each, with a *:* exclusion, between the markers in pom.xml.
"""
import os, re, sys, urllib.error, urllib.request
import xml.etree.ElementTree as ET

CENTRAL = "https://repo.maven.apache.org/maven2/"
CACHE = os.path.join(os.path.expanduser("~"), ".m2", "pomcache")
POM = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "pom.xml")

BOMS = ["androidx.compose:compose-bom:2026.09.00"]
MAIN = """
androidx.compose.runtime:runtime-android
androidx.compose.ui:ui-android
androidx.compose.foundation:foundation-android
androidx.compose.animation:animation-android
androidx.compose.material3:material3-android
androidx.compose.material:material-android
androidx.compose.material:material-icons-extended-android:1.7.8
androidx.activity:activity-compose:1.12.4
androidx.fragment:fragment-ktx:1.8.9
androidx.core:core-ktx:1.16.0
androidx.documentfile:documentfile:1.1.0
androidx.appcompat:appcompat:1.7.1
androidx.lifecycle:lifecycle-runtime-ktx-android:2.9.4
androidx.lifecycle:lifecycle-viewmodel-compose-android:2.9.4
androidx.lifecycle:lifecycle-process:2.9.4
androidx.navigation:navigation-compose-android:2.9.8
androidx.hilt:hilt-navigation-compose:1.2.0
androidx.hilt:hilt-work:1.3.0
androidx.room:room-runtime:2.6.1
androidx.room:room-ktx:2.6.1
androidx.work:work-runtime-ktx:2.9.1
com.google.dagger:hilt-android:2.57.2
org.jetbrains.kotlinx:kotlinx-coroutines-android:1.11.0
org.jetbrains.kotlinx:kotlinx-serialization-json-jvm:1.11.0
io.github.jan-tennert.supabase:auth-kt-jvm:3.7.0
io.github.jan-tennert.supabase:postgrest-kt-jvm:3.7.0
io.ktor:ktor-client-okhttp-jvm:3.5.1
"""
TEST = """
junit:junit:4.13.2
org.robolectric:robolectric:4.18.1
androidx.test:core:1.7.0
androidx.test.ext:junit:1.3.0
androidx.test:monitor:1.8.0
androidx.compose.ui:ui-test-junit4-android:1.12.1
androidx.compose.ui:ui-test-manifest:1.12.1
androidx.work:work-testing:2.9.1
org.jetbrains.kotlinx:kotlinx-coroutines-test-jvm:1.11.0
"""
# Versions that win whatever is requested: the compiler's stdlib, and what DEVELOPERS.md pins.
PINS = {"org.jetbrains.kotlin:kotlin-stdlib": "2.4.21",
        "org.jetbrains.kotlin:kotlin-stdlib-jdk7": "2.4.21",
        "org.jetbrains.kotlin:kotlin-stdlib-jdk8": "2.4.21",
        "org.robolectric:nativeruntime-dist-compat": "1.0.19"}
# Provided by the pom itself (android-all is the framework that the app compiles against).
SKIP = {"org.robolectric:android-all", "org.robolectric:android-all-instrumented"}


def fetch(g, a, v):
    path = f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"
    local = os.path.join(CACHE, path)
    if not os.path.exists(local):
        os.makedirs(os.path.dirname(local), exist_ok=True)
        print("fetch", path, file=sys.stderr)
        with urllib.request.urlopen(CENTRAL + path) as r, open(local, "wb") as f:
            f.write(r.read())
    with open(local, "rb") as f:
        root = ET.fromstring(re.sub(rb'\sxmlns=["\'][^"\']+["\']', b"", f.read(), count=1))
    return root


def vkey(v):
    return [(0, int(p), "") if p.isdigit() else (-1, 0, p) for p in re.split(r"[.\-]", v)]


class Pom:
    cache = {}

    def __init__(self, g, a, v):
        root = fetch(g, a, v)
        self.props = {"project.version": v, "project.groupId": g, "version": v}
        parent = root.find("parent")
        self.managed, self.deps = {}, []
        if parent is not None:
            p = Pom.get(parent.findtext("groupId"), parent.findtext("artifactId"), parent.findtext("version"))
            self.props.update(p.props)
            self.managed.update(p.managed)
            self.deps += p.deps
            self.props["project.version"] = root.findtext("version") or p.props["project.version"]
        for e in root.findall("properties/*"):
            self.props[e.tag] = (e.text or "").strip()
        self.packaging = root.findtext("packaging") or "jar"
        for d in root.findall("dependencyManagement/dependencies/dependency"):
            dg, da, dv = (self.sub(d.findtext(k)) for k in ("groupId", "artifactId", "version"))
            if d.findtext("scope") == "import":
                self.managed.update(Pom.get(dg, da, bare(dv)).managed)
            elif dv:
                self.managed[f"{dg}:{da}"] = bare(dv)
        for d in root.findall("dependencies/dependency"):
            if d.findtext("optional") == "true" or (d.findtext("scope") or "compile") not in ("compile", "runtime"):
                continue
            ga = f"{self.sub(d.findtext('groupId'))}:{self.sub(d.findtext('artifactId'))}"
            self.deps.append((ga, bare(self.sub(d.findtext("version")) or self.managed.get(ga, ""))))

    def sub(self, s):
        return re.sub(r"\$\{([^}]+)\}", lambda m: self.props.get(m.group(1), m.group(0)), s or "").strip()

    @classmethod
    def get(cls, g, a, v):
        if (g, a, v) not in cls.cache:
            cls.cache[(g, a, v)] = Pom(g, a, v)
        return cls.cache[(g, a, v)]


def bare(v):
    v = (v or "").strip("[]() ")
    return v.split(",")[0].strip() if v else ""


def resolve(roots):
    constraints = {}
    for b in BOMS:
        constraints.update(Pom.get(*b.split(":")).managed)
    chosen = {}
    while True:
        wanted, seen, todo = {}, set(), []
        for r in roots:
            g, a, *v = r.split(":")
            todo.append((f"{g}:{a}", v[0] if v else constraints[f"{g}:{a}"]))
        while todo:
            ga, v = todo.pop()
            if ga in SKIP:
                continue
            if not v:
                v = constraints.get(ga) or chosen.get(ga)
            if ga not in wanted or vkey(v) > vkey(wanted[ga]):
                wanted[ga] = v
            v = PINS.get(ga) or max([v, chosen.get(ga, v)], key=vkey)
            if (ga, v) in seen:
                continue
            seen.add((ga, v))
            try:
                pom = Pom.get(*ga.split(":"), v)
            except urllib.error.HTTPError:  # an old version that only Google's repository has
                continue
            for mga, mv in pom.managed.items():
                if mga not in constraints or vkey(mv) > vkey(constraints[mga]):
                    constraints[mga] = mv
            todo += pom.deps
        new = {ga: PINS.get(ga) or max([v, constraints.get(ga, v)], key=vkey) for ga, v in wanted.items()}
        if new == chosen:
            return chosen
        chosen = new


def main():
    main_roots = MAIN.split()
    main_set = resolve(main_roots)
    every = resolve(main_roots + TEST.split())
    lines = []
    for ga in sorted(every):
        g, a = ga.split(":")
        pom = Pom.get(g, a, every[ga])
        if pom.packaging == "pom":
            continue
        kind = "aar" if pom.packaging == "aar" else "jar"
        scope = "" if ga in main_set else "\n      <scope>test</scope>"
        typ = "\n      <type>aar</type>" if kind == "aar" else ""
        lines.append(f"""    <dependency>
      <groupId>{g}</groupId>
      <artifactId>{a}</artifactId>
      <version>{every[ga]}</version>{typ}{scope}
      <exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>
    </dependency>""")
    with open(POM) as f:
        text = f.read()
    begin, end = "    <!-- BEGIN generated by build/deps.py -->\n", "    <!-- END generated -->"
    head, rest = text.split(begin)
    text = head + begin + "\n".join(lines) + "\n" + end + rest.split(end)[1]
    with open(POM, "w") as f:
        f.write(text)
    print(f"{len(lines)} dependencies, {sum('<type>aar' in l for l in lines)} AARs", file=sys.stderr)


if __name__ == "__main__":
    main()
