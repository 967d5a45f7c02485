#!/usr/bin/env python3
"""The build's Android step, run by Maven at generate-sources (see pom.xml).

1. Stages the sources of src/main/java that are in the build: all but those that
   build/excluded-sources.txt lists, hard-linked under target/staged-src.
2. Puts the classes of every AAR (classes.jar and libs/*.jar) on the class path: the app's AARs
   in target/classes, the tests' own in target/test-classes.
3. Runs Debian's aapt over the app's res and every AAR's res: the R classes of the app
   (com.renvalor.reader.libre) and of each library, and the resource APK that Robolectric reads
   through com/android/tools/test_config.properties, with the fonts that the app names (FONTS).
   Writes com.renvalor.reader.BuildConfig.
"""
import io, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
SRC = os.path.join(ROOT, "src", "main", "java")
STAGED = os.path.join(TARGET, "staged-src")
GENERATED = os.path.join(TARGET, "generated-sources", "android")
ANDROID = os.path.join(TARGET, "android")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE, R_PACKAGE = "com.renvalor.reader", "com.renvalor.reader.libre"
FIRST_COMMIT_SOURCES = 755
# The fonts that the app names and the first commit does not ship: copies of fonts that Debian's
# packages put on this machine (fonts-dejavu-core, fonts-dejavu-extra, fonts-opendyslexic), under
# the names that the code uses.
DEJAVU, DYSLEXIC = "/usr/share/fonts/truetype/dejavu/", "/usr/share/fonts/opentype/opendyslexic/"
FONTS = {
    "assets/fonts/AtkinsonHyperlegible-Regular.ttf": DEJAVU + "DejaVuSans.ttf",
    "assets/fonts/AtkinsonHyperlegible-Italic.ttf": DEJAVU + "DejaVuSans-Oblique.ttf",
    "assets/fonts/AtkinsonHyperlegible-Bold.ttf": DEJAVU + "DejaVuSans-Bold.ttf",
    "assets/fonts/AtkinsonHyperlegible-BoldItalic.ttf": DEJAVU + "DejaVuSans-BoldOblique.ttf",
    "assets/fonts/OpenDyslexic-Regular.otf": DYSLEXIC + "OpenDyslexic-Regular.otf",
    "assets/fonts/OpenDyslexic-Italic.otf": DYSLEXIC + "OpenDyslexic-Italic.otf",
    "assets/fonts/OpenDyslexic-Bold.otf": DYSLEXIC + "OpenDyslexic-Bold.otf",
    "res/font/literata_regular.ttf": DEJAVU + "DejaVuSerif.ttf",
    "res/font/literata_italic.ttf": DEJAVU + "DejaVuSerif-Italic.ttf",
}


def excluded():
    out = set()
    with open(os.path.join(ROOT, "build", "excluded-sources.txt")) as f:
        for line in f:
            line = line.strip()
            if line and not line.startswith("#"):
                out.add(line.split(":", 1)[0].strip())
    return out


def stage():
    out = excluded()
    shutil.rmtree(STAGED, ignore_errors=True)
    count = 0
    for d, _, files in os.walk(SRC):
        for name in files:
            path = os.path.join(d, name)
            rel = os.path.relpath(path, ROOT)
            if rel in out:
                continue
            dest = os.path.join(STAGED, os.path.relpath(path, SRC))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            os.link(path, dest)
            count += 1
    missing = [p for p in out if not os.path.exists(os.path.join(ROOT, p))]
    if missing:
        sys.exit(f"build/excluded-sources.txt names files that don't exist: {missing}")
    print(f"first-commit sources compiled: {FIRST_COMMIT_SOURCES - len(out)} of {FIRST_COMMIT_SOURCES}")


def aars():
    main = sorted(os.listdir(os.path.join(TARGET, "aars", "main")))
    every = sorted(os.listdir(os.path.join(TARGET, "aars", "all")))
    stamp = os.path.join(ANDROID, "aars.stamp")
    exploded = os.path.join(ANDROID, "aars")
    if os.path.exists(stamp) and open(stamp).read() == repr(every):
        return exploded
    shutil.rmtree(ANDROID, ignore_errors=True)
    for name in every:
        into = os.path.join(TARGET, "classes" if name in main else "test-classes")
        where = os.path.join(exploded, name[:-4])
        with zipfile.ZipFile(os.path.join(TARGET, "aars", "all", name)) as aar:
            for entry in aar.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                        jar.extractall(into)
                elif entry == "AndroidManifest.xml" or entry.startswith("res/"):
                    aar.extract(entry, where)
    for d, _, files in os.walk(exploded):
        for name in files:
            if name.endswith(".xml") and os.sep + "res" + os.sep in d + os.sep:
                rewrite(os.path.join(d, name))
    with open(stamp, "w") as f:
        f.write(repr(every))
    return exploded


def rewrite(path):
    """What Debian's aapt (its framework is API 29) can't read in newer libraries."""
    with open(path, encoding="utf-8") as f:
        text = f.read()
    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
    # android:lStar is newer than the framework: a local attribute of the same R name instead.
    new = new.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    new = re.sub(r'\sandroid:lStar="[^"]*"', "", new)
    if new != text:
        with open(path, "w", encoding="utf-8") as f:
            f.write(new)


def manifest_package(path):
    with open(path, encoding="utf-8") as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def resources(exploded):
    libs = sorted(os.listdir(exploded)) if os.path.isdir(exploded) else []
    packages, res = [], []
    for lib in libs:
        manifest = os.path.join(exploded, lib, "AndroidManifest.xml")
        if os.path.exists(manifest):
            pkg = manifest_package(manifest)
            if pkg not in packages and pkg != APP_PACKAGE:
                packages.append(pkg)
        if os.path.isdir(os.path.join(exploded, lib, "res")):
            res.append(os.path.join(exploded, lib, "res"))
    manifest = merged_manifest(exploded, libs)
    shutil.rmtree(GENERATED, ignore_errors=True)
    os.makedirs(GENERATED)
    apk = os.path.join(ANDROID, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", FRAMEWORK, "-J", GENERATED, "-F", apk,
           "--custom-package", R_PACKAGE, "--extra-packages", ":".join(packages),
           "-S", os.path.join(ROOT, "src", "main", "res")]
    for r in res:
        cmd += ["-S", r]
    fonts = os.path.join(ANDROID, "fonts")
    shutil.rmtree(fonts, ignore_errors=True)
    if os.path.isdir(os.path.join(ROOT, "src", "main", "assets")):
        shutil.copytree(os.path.join(ROOT, "src", "main", "assets"), os.path.join(fonts, "assets"))
    for name, source in FONTS.items():
        os.makedirs(os.path.dirname(os.path.join(fonts, name)), exist_ok=True)
        shutil.copyfile(source, os.path.join(fonts, name))
    cmd += ["-S", os.path.join(fonts, "res")]
    assets = os.path.join(fonts, "assets")
    cmd += ["-A", assets]
    run = subprocess.run(cmd, capture_output=True, text=True)
    if run.returncode:
        sys.exit("aapt failed:\n" + run.stderr[-5000:])
    build_config()
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={manifest}\nandroid_merged_assets={assets}\n"
                f"android_resource_apk={apk}\nandroid_custom_package={R_PACKAGE}\n")


def merged_manifest(exploded, libs):
    """The app's manifest with the activities that the test libraries declare (ui-test-manifest)."""
    with open(os.path.join(ROOT, "src", "main", "AndroidManifest.xml"), encoding="utf-8") as f:
        text = f.read()
    extra = []
    for lib in libs:
        path = os.path.join(exploded, lib, "AndroidManifest.xml")
        if os.path.exists(path):
            with open(path, encoding="utf-8") as f:
                extra += re.findall(r"<activity\b[^>]*/>|<activity\b[^>]*[^/]>.*?</activity>", f.read(), re.S)
    text = text.replace("</application>", "\n".join(extra) + "\n    </application>")
    path = os.path.join(ANDROID, "AndroidManifest.xml")
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)
    return path


def build_config():
    path = os.path.join(GENERATED, *APP_PACKAGE.split("."), "BuildConfig.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(os.path.join(ROOT, "src", "main", "AndroidManifest.xml"), encoding="utf-8") as f:
        manifest = f.read()
    version = re.search(r'android:versionName="([^"]+)"', manifest).group(1)
    code = re.search(r'android:versionCode="([^"]+)"', manifest).group(1)
    # The app's backend: the replacement server on this machine unless the build is told otherwise.
    backend = os.environ.get("RECALL_BACKEND_URL", "http://localhost:54321")
    # The book look-up (Open Library's API): the replacement on this machine unless told otherwise.
    open_library = os.environ.get("RECALL_OPEN_LIBRARY_URL", "http://localhost:54322")
    key = os.environ.get("RECALL_BACKEND_KEY", "local-anon-key")
    # The address whose /24 "Find on network" searches in place of the WiFi's: this machine's
    # loopback unless told otherwise (empty: the WiFi's, as on a device).
    lan = os.environ.get("RECALL_CALIBRE_LAN_ADDRESS", "127.0.0.1")
    with open(path, "w") as f:
        f.write(f"""package {APP_PACKAGE};

public final class BuildConfig {{
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "{APP_PACKAGE}";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = {code};
    public static final String VERSION_NAME = "{version}";
    public static final String SUPABASE_URL = "{backend}";
    public static final String SUPABASE_ANON_KEY = "{key}";
    public static final String OPEN_LIBRARY_URL = "{open_library}";
    public static final String CALIBRE_LAN_ADDRESS = "{lan}";
}}
""")


if __name__ == "__main__":
    os.makedirs(os.path.join(TARGET, "tmp"), exist_ok=True)  # the tests' java.io.tmpdir
    stage()
    resources(aars())
