#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the AARs' classes on the class paths, compiles
src/main/res with the AARs' res through Debian's aapt into target/mtopup.ap_ (the resource APK that
Robolectric loads), writes each library's R class from the final ids, and stops the build when an
id in the checked-in R.java differs from the one aapt gave."""
import glob, os, re, shutil, subprocess, sys, zipfile

TARGET = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_R = "src/main/java/com/soltalix/mtopup/R.java"


def unpack_classes(aar, out):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with zipfile.ZipFile(z.open(name)) as jar:
                    for entry in jar.namelist():
                        if entry.endswith("/") or entry.endswith("module-info.class") or entry.startswith("META-INF/versions"):
                            continue
                        dest = os.path.join(out, entry)
                        os.makedirs(os.path.dirname(dest), exist_ok=True)
                        with open(dest, "wb") as f:
                            f.write(jar.read(entry))


def rewrite_res(res):
    """aapt v1 against framework-res (API 29) rejects parts of newer library res."""
    for d in glob.glob(os.path.join(res, "*-v*")):
        m = re.search(r"-v(\d+)$", d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(d)
    files = glob.glob(os.path.join(res, "*", "*.xml"))
    macros = {}
    for path in files:
        text = open(path, encoding="utf-8").read()
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[name] = value
    for path in files:
        text = open(path, encoding="utf-8").read()
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
            text = text.replace("<id name=", '<item type="id" name=')
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
            text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            text = re.sub(r'(<attr [^>]*name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
            text = re.sub(r'(<attr )format="[^"]*"\s+(name="android:[^"]+")', r"\1\2", text)
        if os.path.basename(os.path.dirname(path)).startswith("layout"):
            text = text.replace('"@id/', '"@+id/')
        text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
        open(path, "w", encoding="utf-8").write(text)


def read_symbols(path):
    """R.txt lines: 'int type name 0x7f..' and 'int[] styleable name { .. }'."""
    symbols = []
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols.append((parts[0], parts[1], parts[2], parts[3].strip()))
    return symbols


def write_library_r(package, symbols, final, out):
    types = {}
    for kind, rtype, name, _ in symbols:
        value = final.get((rtype, name))
        if value is not None:
            types.setdefault(rtype, []).append((kind, name, value))
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype, fields in sorted(types.items()):
        lines.append("  public static final class %s {" % rtype)
        for kind, name, value in fields:
            if kind == "int[]":
                lines.append("    public static int[] %s = new int[] %s;" % (name, value))
            else:
                lines.append("    public static int %s = %s;" % (name, value))
        lines.append("  }")
    lines.append("}")
    dest = os.path.join(out, package.replace(".", "/"), "R.java")
    os.makedirs(os.path.dirname(dest), exist_ok=True)
    open(dest, "w", encoding="utf-8").write("\n".join(lines) + "\n")


def main():
    res_dirs = ["src/main/res"]
    libraries = []
    main_aars = sorted(glob.glob(os.path.join(TARGET, "aars/main/*.aar")))
    main_names = {os.path.basename(a) for a in main_aars}
    for aar in main_aars:
        unpack_classes(aar, os.path.join(TARGET, "classes"))
        lib = os.path.join(TARGET, "aars/unpacked", os.path.basename(aar)[:-4])
        shutil.rmtree(lib, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(lib)
        if os.path.isdir(os.path.join(lib, "res")) and os.listdir(os.path.join(lib, "res")):
            rewrite_res(os.path.join(lib, "res"))
            res_dirs.append(os.path.join(lib, "res"))
        manifest = open(os.path.join(lib, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if os.path.exists(os.path.join(lib, "R.txt")):
            libraries.append((package, os.path.join(lib, "R.txt")))
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars/test/*.aar"))):
        if os.path.basename(aar) not in main_names:
            unpack_classes(aar, os.path.join(TARGET, "test-classes"))

    gen = os.path.join(TARGET, "aapt")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.abspath(os.path.join(TARGET, "mtopup.ap_"))
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
               "-I", FRAMEWORK, "-F", apk, "-J", gen, "--output-text-symbols", gen]
    for res in res_dirs:
        command += ["-S", res]
    subprocess.run(command, check=True)

    final = {(rtype, name): value for _, rtype, name, value in read_symbols(os.path.join(gen, "R.txt"))}
    out = os.path.join(TARGET, "generated-sources/r")
    shutil.rmtree(out, ignore_errors=True)
    for package, rtxt in libraries:
        if package != "com.soltalix.mtopup":
            write_library_r(package, read_symbols(rtxt), final, out)

    wrong = []
    rtype = None
    for line in open(APP_R, encoding="utf-8"):
        m = re.search(r"class (\w+) \{", line)
        if m:
            rtype = m.group(1)
        m = re.search(r"int (\w+) = (0x[0-9a-f]+);", line)
        if m and (rtype, m.group(1)) in final and final[(rtype, m.group(1))] != m.group(2):
            wrong.append("%s/%s: R.java %s, aapt %s" % (rtype, m.group(1), m.group(2), final[(rtype, m.group(1))]))
    if wrong:
        sys.exit("ids differ from the checked-in R.java:\n" + "\n".join(wrong))

    config = os.path.join(TARGET, "test-classes/com/android/tools/test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    open(config, "w").write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.soltalix.mtopup\n"
                            % (os.path.abspath("src/main/AndroidManifest.xml"), apk))


main()
