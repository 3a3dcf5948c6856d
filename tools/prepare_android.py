#!/usr/bin/env python3
"""Build step run by Maven at generate-sources (there is no Android Gradle plugin here).

1. Copies src/main/java to target/src-main, leaving out the files listed in pom.xml's
   <excluded.sources> (the build compiles that copy).
2. Puts each AAR's classes.jar and libs/*.jar on the class path: main AARs into
   target/classes, test-only AARs into target/test-classes.
3. Makes R.java for app.quabeza.sdk and for every library package with Debian's aapt, from
   src/main/AndroidManifest.xml (with ${applicationId} filled in, as the manifest merger would),
   src/main/res and the AARs' res folders (rewritten where
   aapt v1 refuses today's resource syntax), and the resources apk.
4. Writes Robolectric's com/android/tools/test_config.properties into target/test-classes.

Usage: prepare_android.py <project dir> [excluded paths ...]
"""
import fnmatch, glob, os, re, shutil, subprocess, sys, zipfile

root = os.path.abspath(sys.argv[1])
excluded = " ".join(sys.argv[2:]).split()
target = os.path.join(root, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def copy_sources():
    src = os.path.join(root, "src/main/java")
    dst = os.path.join(target, "src-main")
    shutil.rmtree(dst, ignore_errors=True)
    for dirpath, _, files in os.walk(src):
        for name in files:
            rel = os.path.relpath(os.path.join(dirpath, name), src)
            if any(fnmatch.fnmatch(rel, pattern) for pattern in excluded):
                continue
            os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(src, rel), os.path.join(dst, rel))


def unpack_classes(aar, into):
    name = os.path.splitext(os.path.basename(aar))[0]
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
        for jar in jars:
            jar_path = os.path.join(target, "aar-jars", name + "-" + jar.replace("/", "_"))
            os.makedirs(os.path.dirname(jar_path), exist_ok=True)
            with open(jar_path, "wb") as fh:
                fh.write(z.read(jar))
            with zipfile.ZipFile(jar_path) as classes:
                for entry in classes.namelist():
                    if entry.endswith("/"):
                        continue
                    out = os.path.join(into, entry)
                    if entry.endswith(".kotlin_module") and os.path.exists(out):
                        out = out[: -len(".kotlin_module")] + "-" + name + ".kotlin_module"
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    with open(out, "wb") as fh:
                        fh.write(classes.read(entry))


def rewrite_res(res_dir, out_dir):
    """Copies an AAR's res folder with the rewrites that aapt v1 needs."""
    macros = {}
    for path in glob.glob(os.path.join(res_dir, "values*/*.xml")):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(path, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2).strip()
    for folder in os.listdir(res_dir):
        version = re.search(r"-v(\d+)(-|$)", folder)
        if version and int(version.group(1)) >= 30:
            continue
        for name in os.listdir(os.path.join(res_dir, folder)):
            source = os.path.join(res_dir, folder, name)
            dest = os.path.join(out_dir, folder, name)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            if not name.endswith(".xml"):
                shutil.copy2(source, dest)
                continue
            text = open(source, encoding="utf-8").read()
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
            text = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
            text = re.sub(r"<id name=", '<item type="id" name=', text)
            text = re.sub(r'<attr ([^>]*)name="android:([^"]+)"([^>]*)>',
                          lambda m: re.sub(r'\s*format="[^"]*"', "", m.group(0)), text)
            if folder.startswith("layout"):
                text = re.sub(r'"@id/', '"@+id/', text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
            text = "\n".join(line for line in text.split("\n") if "android:lStar" not in line)
            with open(dest, "w", encoding="utf-8") as fh:
                fh.write(text)


def unpack_all(aars, into):
    """Unpacks the AARs' classes into a folder, unless the folder already holds exactly these."""
    stamp = os.path.join(into, ".aars")
    signature = "\n".join(os.path.basename(a) for a in aars)
    if os.path.exists(stamp) and open(stamp).read() == signature:
        return
    for aar in aars:
        unpack_classes(aar, into)
    os.makedirs(into, exist_ok=True)
    with open(stamp, "w") as fh:
        fh.write(signature)


def prepare_aars():
    main_aars = sorted(glob.glob(os.path.join(target, "aars/main/*.aar")))
    main_names = {os.path.basename(a) for a in main_aars}
    test_aars = [a for a in sorted(glob.glob(os.path.join(target, "aars/test/*.aar"))) if os.path.basename(a) not in main_names]
    unpack_all(main_aars, os.path.join(target, "classes"))
    unpack_all(test_aars, os.path.join(target, "test-classes"))
    stamp = os.path.join(target, "aar-res/.aars")
    signature = "\n".join(os.path.basename(a) for a in main_aars)
    if os.path.exists(stamp) and open(stamp).read() == signature:
        return
    shutil.rmtree(os.path.join(target, "aar-res"), ignore_errors=True)
    for aar in main_aars:
        name = os.path.splitext(os.path.basename(aar))[0]
        with zipfile.ZipFile(aar) as z:
            if not any(n.startswith("res/") and not n.endswith("/") for n in z.namelist()):
                continue
            raw = os.path.join(target, "aar-raw", name)
            z.extractall(raw, [n for n in z.namelist() if n.startswith("res/") or n in ("AndroidManifest.xml", "R.txt")])
        rewrite_res(os.path.join(raw, "res"), os.path.join(target, "aar-res", name, "res"))
        package = re.search(r'package="([^"]+)"', open(os.path.join(raw, "AndroidManifest.xml")).read()).group(1)
        r_txt = os.path.join(raw, "R.txt")
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            with open(os.path.join(target, "aar-res", name, "package"), "w") as fh:
                fh.write(package)
    shutil.rmtree(os.path.join(target, "aar-raw"), ignore_errors=True)
    with open(stamp, "w") as fh:
        fh.write(signature)


def make_r():
    generated = os.path.join(target, "generated-sources/r")
    shutil.rmtree(generated, ignore_errors=True)
    os.makedirs(generated)
    # The manifest merger's ${applicationId} placeholder becomes this build's package.
    source = open(os.path.join(root, "src/main/AndroidManifest.xml"), encoding="utf-8").read()
    package = re.search(r'package="([^"]+)"', source).group(1)
    manifest = os.path.join(target, "AndroidManifest.xml")
    with open(manifest, "w", encoding="utf-8") as fh:
        fh.write(source.replace("${applicationId}", package))
    apk = os.path.join(target, "resources.ap_")
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", manifest, "-I", FRAMEWORK, "-J", generated, "-F", apk]
    if os.path.isdir(os.path.join(root, "src/main/assets")):
        command += ["-A", os.path.join(root, "src/main/assets")]
    command += ["-S", os.path.join(root, "src/main/res")]
    packages = []
    for lib in sorted(glob.glob(os.path.join(target, "aar-res/*"))):
        command += ["-S", os.path.join(lib, "res")]
        if os.path.exists(os.path.join(lib, "package")):
            packages.append(open(os.path.join(lib, "package")).read())
    command += ["--extra-packages", ":".join(sorted(set(packages)))]
    subprocess.run(command, check=True)
    # The android:lStar attribute (API 31) was dropped from the AARs' styleables above; the AARs'
    # code still reads <Styleable>_android_lStar, so that index points at their own lStar attribute.
    for r_java in glob.glob(os.path.join(generated, "**/R.java"), recursive=True):
        text = open(r_java, encoding="utf-8").read()
        text = re.sub(r"(public static (?:final )?int (\w+)_lStar\s*=\s*\d+;)",
                      lambda m: m.group(1) if m.group(2).endswith("_android") else
                      m.group(1) + f"\n        public static final int {m.group(2)}_android_lStar = {m.group(2)}_lStar;",
                      text)
        with open(r_java, "w", encoding="utf-8") as fh:
            fh.write(text)
    config = os.path.join(target, "test-classes/com/android/tools/test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as fh:
        fh.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={apk}\nandroid_custom_package=app.quabeza.sdk\n")


copy_sources()
prepare_aars()
make_r()
