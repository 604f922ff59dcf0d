#!/usr/bin/env python3
"""Build step of the libs module: unpacks the AARs that Maven copied, makes the resources with
Debian's aapt and writes the R classes and Robolectric's test_config.properties.

usage: android_res.py AAR_DIR TARGET_DIR PROJECT_DIR
"""
import os, re, shutil, subprocess, sys, zipfile

aar_dir, target, project = (os.path.abspath(a) for a in sys.argv[1:4])
classes = os.path.join(target, 'classes')
unpacked = os.path.join(target, 'aar-unpacked')
gen = os.path.join(target, 'generated-sources', 'r')
APP_PACKAGES = ['com.alletia.community', 'com.alletia.sbaseobjects', 'com.alletia.ssignalconfig']
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack_jar(data):
    """Puts a jar's classes into the module's classes, keeping META-INF/*.kotlin_module."""
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            name = entry.filename
            if entry.is_dir() or (name.startswith('META-INF/') and not name.endswith('.kotlin_module')):
                continue
            out = os.path.join(classes, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f:
                f.write(jar.read(entry))


def fix_res(src, dst):
    """Copies an AAR's res/ with the changes that aapt v1 needs."""
    os.makedirs(dst, exist_ok=True)
    for folder in sorted(os.listdir(src)):
        if re.search(r'-v3\d(-|$)', folder):
            continue
        is_values = folder.startswith('values')
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            out = os.path.join(dst, folder, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not name.endswith('.xml'):
                shutil.copy(path, out)
                continue
            text = open(path, encoding='utf-8').read()
            if is_values:
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr format="[^"]*" (name="android:)', r'<attr \1', text)
                text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
                for percent in re.findall(r'<dimen name="([^"]+)">[\d.]+%</dimen>', text):
                    text = text.replace('@dimen/%s<' % percent, '@fraction/%s<' % percent)
                text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="fraction">\2</item>', text)
            else:
                text = text.replace('"@id/', '"@+id/')
            with open(out, 'w', encoding='utf-8') as f:
                f.write(text)


def read_symbols(path):
    symbols = {}
    for line in open(path):
        kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
        symbols[(rtype, name)] = (kind, value)
    return symbols


def write_r(package, keys, values):
    by_type = {}
    for rtype, name in keys:
        by_type.setdefault(rtype, []).append(name)
    lines = ['package %s;' % package, 'public final class R {']
    for rtype in sorted(by_type):
        lines.append('  public static final class %s {' % rtype)
        for name in by_type[rtype]:
            kind, value = values[(rtype, name)]
            lines.append('    public static %s %s = %s;' % (kind, name, value))
        lines.append('  }')
    lines.append('}')
    out = os.path.join(gen, package.replace('.', '/'), 'R.java')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'w') as f:
        f.write('\n'.join(lines) + '\n')


shutil.rmtree(unpacked, ignore_errors=True)
shutil.rmtree(gen, ignore_errors=True)
libraries = []  # (package, R.txt path)
res_dirs = []
for aar in sorted(os.listdir(aar_dir)):
    if not aar.endswith('.aar'):
        continue
    here = os.path.join(unpacked, aar[:-4])
    with zipfile.ZipFile(os.path.join(aar_dir, aar)) as z:
        names = z.namelist()
        for name in names:
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                unpack_jar(z.read(name))
        z.extractall(here, [n for n in names if n.startswith('res/') or n in ('R.txt', 'AndroidManifest.xml')])
    # The old support libraries that OneSignal's classes load: their res/ repeats androidx's
    if os.path.isdir(os.path.join(here, 'res')) and not aar.startswith(('com.android.support.', 'android.arch.')):
        fix_res(os.path.join(here, 'res'), os.path.join(here, 'res-fixed'))
        res_dirs.append(os.path.join(here, 'res-fixed'))
    manifest = open(os.path.join(here, 'AndroidManifest.xml'), encoding='utf-8').read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    if os.path.exists(os.path.join(here, 'R.txt')):
        libraries.append((package, os.path.join(here, 'R.txt')))

manifest = os.path.join(project, 'src', 'main', 'AndroidManifest.xml')
apk = os.path.join(target, 'resources.ap_')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
       '-S', os.path.join(project, 'src', 'main', 'res')]
for d in res_dirs:
    cmd += ['-S', d]
assets = os.path.join(project, 'src', 'main', 'assets')
if os.path.isdir(assets):
    cmd += ['-A', assets]
aapt_gen = os.path.join(target, 'aapt-gen')
os.makedirs(aapt_gen, exist_ok=True)
cmd += ['-I', FRAMEWORK, '-J', aapt_gen, '--output-text-symbols', target, '-F', apk]
subprocess.run(cmd, check=True)

values = read_symbols(os.path.join(target, 'R.txt'))
for package in APP_PACKAGES:
    write_r(package, list(values), values)
done = set(APP_PACKAGES)
for package, rtxt in libraries:
    if package in done:
        continue
    done.add(package)
    own = read_symbols(rtxt)
    write_r(package, list(own), {k: values.get(k, v) for k, v in own.items()})

config = os.path.join(classes, 'com', 'android', 'tools', 'test_config.properties')
os.makedirs(os.path.dirname(config), exist_ok=True)
with open(config, 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
            % (manifest, apk, APP_PACKAGES[0]))
