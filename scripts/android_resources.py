#!/usr/bin/env python3
"""Android build step that Maven runs in generate-sources (there is no Android SDK or Gradle here).

1. Unpacks each AAR that the dependency plugin copied to target/aar: its classes.jar and
   libs/*.jar go into target/classes, so Kotlin, javac and the tests see them.
2. Compiles the AARs' res/ and src/main/res with Debian's aapt2 and links them, the app's last,
   against framework-res.apk into target/resources.apk, the resource apk that Robolectric reads.
3. Keeps every id of the committed R.java (stable ids) and fails on any other id; the libraries'
   R classes go to target/generated-sources/r, the app's own R.java is the committed one.
4. Writes com/android/tools/test_config.properties for Robolectric.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
AARS = os.path.join(TARGET, "aar")
WORK = os.path.join(TARGET, "android")
CLASSES = os.path.join(TARGET, "classes")
GENERATED = os.path.join(TARGET, "generated-sources", "r")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(ROOT, "src", "main", "res")
APP_R = os.path.join(ROOT, "src", "main", "java", "net", "melvatia", "tv", "R.java")
APP_PACKAGE = "net.melvatia.tv"
RESOURCE_APK = os.path.join(TARGET, "resources.apk")

# API 29's framework-res.apk lacks android:lStar (API 31), which core's ColorStateListItem names:
# a small supplement apk of package android declares it under its public id, android.R.attr.lStar.
# Resource folders for API 31 and up (system colours that API 29 lacks) are left out.
LSTAR_ID = "0x01010647"
NEWER_FRAMEWORK_QUALIFIER = re.compile(r"-v(3[1-9]|[4-9][0-9])\b")


def run(*cmd):
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.exit("failed: %s\n%s%s" % (" ".join(cmd), result.stdout, result.stderr))
    return result.stdout


def unpack_classes(aar, name):
    with zipfile.ZipFile(aar) as archive:
        for entry in archive.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                jar = os.path.join(WORK, "jars", name + "-" + os.path.basename(entry))
                os.makedirs(os.path.dirname(jar), exist_ok=True)
                with open(jar, "wb") as out:
                    out.write(archive.read(entry))
                with zipfile.ZipFile(jar) as classes:
                    for member in classes.namelist():
                        if member.endswith((".SF", ".RSA", ".DSA")):
                            continue
                        classes.extract(member, CLASSES)


def library_res(aar, name):
    """Copies an AAR's res/ for aapt2, with material's <macro> values inlined; None without res."""
    res = os.path.join(WORK, "res", name)
    shutil.rmtree(res, ignore_errors=True)
    package = None
    with zipfile.ZipFile(aar) as archive:
        names = archive.namelist()
        if "AndroidManifest.xml" in names:
            manifest = archive.read("AndroidManifest.xml").decode()
            package = re.search(r'package="([^"]+)"', manifest).group(1)
        has_symbols = "R.txt" in names and archive.read("R.txt").strip()
        files = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        files = [n for n in files if not NEWER_FRAMEWORK_QUALIFIER.search(n.split("/")[1])]
        if not files:
            return None, None
        for entry in files:
            archive.extract(entry, os.path.join(WORK, "res-raw", name))
    raw = os.path.join(WORK, "res-raw", name, "res")
    macros = {}
    for folder, _, entries in os.walk(raw):
        for entry in entries:
            if entry.endswith(".xml"):
                text = open(os.path.join(folder, entry), encoding="utf-8").read()
                for key, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    macros[key] = value
    for folder, _, entries in os.walk(raw):
        for entry in entries:
            source = os.path.join(folder, entry)
            dest = os.path.join(res, os.path.relpath(source, raw))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            if entry.endswith(".xml"):
                text = open(source, encoding="utf-8").read()
                text = re.sub(r"\s*<macro name=[^>]*>[^<]*</macro>", "", text)
                text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
                open(dest, "w", encoding="utf-8").write(text)
            else:
                shutil.copyfile(source, dest)
    return res, package if has_symbols else None


def framework_supplement():
    res = os.path.join(WORK, "supplement", "res", "values")
    os.makedirs(res)
    with open(os.path.join(res, "public.xml"), "w") as out:
        out.write('<resources><attr name="lStar" format="float"/>'
                  '<public type="attr" name="lStar" id="%s"/></resources>' % LSTAR_ID)
    manifest = os.path.join(WORK, "supplement", "AndroidManifest.xml")
    with open(manifest, "w") as out:
        out.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>')
    flat = os.path.join(WORK, "supplement", "res.zip")
    run("aapt2", "compile", "--dir", os.path.dirname(res), "-o", flat)
    apk = os.path.join(WORK, "supplement", "supplement.apk")
    run("aapt2", "link", "-o", apk, "--manifest", manifest, flat)
    return apk


def committed_ids():
    """The committed R.java as name -> id, with style names given their dots back."""
    ids = {}
    kind = None
    for line in open(APP_R, encoding="utf-8"):
        match = re.match(r"\s*public static final class (\w+)", line)
        if match:
            kind = match.group(1)
            continue
        match = re.match(r"\s*public static int (\w+) = (0x[0-9a-f]+);", line)
        if match:
            name = match.group(1).replace("_", ".") if kind == "style" else match.group(1)
            ids["%s/%s" % (kind, name)] = int(match.group(2), 16)
    return ids


def main():
    shutil.rmtree(WORK, ignore_errors=True)
    os.makedirs(os.path.join(WORK, "flat"))
    os.makedirs(CLASSES, exist_ok=True)
    overlays = []
    packages = []
    for aar in sorted(os.listdir(AARS)):
        if not aar.endswith(".aar"):
            continue
        name = aar[: -len(".aar")]
        path = os.path.join(AARS, aar)
        unpack_classes(path, name)
        res, package = library_res(path, name)
        if res:
            flat = os.path.join(WORK, "flat", name + ".zip")
            run("aapt2", "compile", "--dir", res, "-o", flat)
            overlays.append(flat)
        if package and package not in packages:
            packages.append(package)

    app_flat = os.path.join(WORK, "flat", "app.zip")
    run("aapt2", "compile", "--dir", APP_RES, "-o", app_flat)
    overlays.append(app_flat)

    ids = committed_ids()
    stable = os.path.join(WORK, "stable-ids.txt")
    with open(stable, "w") as out:
        for name, value in sorted(ids.items()):
            out.write("%s:%s = 0x%08x\n" % (APP_PACKAGE, name, value))
    emitted = os.path.join(WORK, "emitted-ids.txt")
    java = os.path.join(WORK, "java")
    command = ["aapt2", "link", "-o", RESOURCE_APK, "-I", FRAMEWORK, "-I", framework_supplement(), "--manifest", MANIFEST,
               "--auto-add-overlay", "--non-final-ids", "--java", java,
               "--extra-packages", ":".join(packages),
               "--stable-ids", stable, "--emit-ids", emitted]
    for flat in overlays:
        command += ["-R", flat]
    run(*command)

    linked = {}
    for line in open(emitted):
        name, value = line.strip().split(" = ")
        linked[name.split(":", 1)[1]] = int(value, 16)
    wrong = ["%s: R.java 0x%08x, linked 0x%08x" % (n, v, linked[n])
             for n, v in ids.items() if n in linked and linked[n] != v]
    if wrong:
        sys.exit("linked ids differ from the committed R.java:\n" + "\n".join(wrong))

    shutil.rmtree(GENERATED, ignore_errors=True)
    for folder, _, entries in os.walk(java):
        for entry in entries:
            source = os.path.join(folder, entry)
            relative = os.path.relpath(source, java)
            if relative == os.path.join(*APP_PACKAGE.split("."), "R.java"):
                continue
            text = open(source, encoding="utf-8").read()
            text = re.sub(r"/\*\*.*?\*/\s*", "", text, flags=re.S)
            dest = os.path.join(GENERATED, relative)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            open(dest, "w", encoding="utf-8").write(text)

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as out:
        out.write("android_merged_manifest=%s\n" % MANIFEST)
        out.write("android_resource_apk=%s\n" % RESOURCE_APK)
        out.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main()
