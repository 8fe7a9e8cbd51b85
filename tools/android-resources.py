#!/usr/bin/env python3
"""Build step for Android pieces that Maven does not know (run by the pom in generate-sources).

- puts the classes of every library AAR (copied to target/aar) on the class path (target/classes);
- merges the libraries' manifests into src/main/AndroidManifest.xml (target/AndroidManifest.xml);
- compiles src/main/res and the libraries' res with aapt2 and links them into target/resources.ap_,
  writing R for the app and every library package (target/generated-sources/r);
- writes Robolectric's test_config.properties, pointing it at the manifest and the resource apk.
"""
import os
import re
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

ANDROID = 'http://schemas.android.com/apk/res/android'
TOOLS = 'http://schemas.android.com/tools'
APP_PACKAGE = 'pl.elnezo.tapon.mobile'
TEST_ONLY = ('monitor-',)  # AARs that only the tests use

base, framework = sys.argv[1], sys.argv[2]
target = os.path.join(base, 'target')
aar_dir = os.path.join(target, 'aar')
work = os.path.join(target, 'aar-unpacked')
ET.register_namespace('android', ANDROID)
ET.register_namespace('tools', TOOLS)


def newer(out, *inputs):
    return not os.path.exists(out) or any(os.path.getmtime(i) > os.path.getmtime(out) for i in inputs)


def unpack(aar):
    name = aar[:-4]
    out = os.path.join(work, name)
    stamp = os.path.join(out, '.done')
    path = os.path.join(aar_dir, aar)
    if newer(stamp, path):
        with zipfile.ZipFile(path) as z:
            z.extractall(out)
        open(stamp, 'w').close()
    classes = os.path.join(out, 'classes.jar')
    if os.path.exists(classes):
        dest = os.path.join(target, 'test-classes' if name.startswith(TEST_ONLY) else 'classes')
        with zipfile.ZipFile(classes) as z:
            z.extractall(dest, [n for n in z.namelist() if not n.startswith('META-INF/')])
    return out


def merge_manifests(libraries):
    app = ET.parse(os.path.join(base, 'src/main/AndroidManifest.xml'))
    root = app.getroot()
    application = root.find('application')
    permissions = {p.get('{%s}name' % ANDROID) for p in root.findall('uses-permission')}
    components = {c.get('{%s}name' % ANDROID): c for c in application}
    for lib in libraries:
        path = os.path.join(lib, 'AndroidManifest.xml')
        if not os.path.exists(path):
            continue
        text = open(path, encoding='utf-8').read().replace('${applicationId}', APP_PACKAGE)
        lib_root = ET.fromstring(text)
        for p in lib_root.findall('uses-permission'):
            name = p.get('{%s}name' % ANDROID)
            if name not in permissions:
                permissions.add(name)
                root.insert(0, strip_tools(p))
        lib_app = lib_root.find('application')
        if lib_app is None:
            continue
        for c in lib_app:
            name = c.get('{%s}name' % ANDROID)
            if c.get('{%s}node' % TOOLS) == 'remove':
                continue
            if name in components:
                # one component declared by several libraries (Firebase's ComponentDiscoveryService): join children
                known = {k.get('{%s}name' % ANDROID) for k in components[name]}
                components[name].extend(strip_tools(k) for k in c if k.get('{%s}name' % ANDROID) not in known)
                continue
            components[name] = c
            application.append(strip_tools(c))
    out = os.path.join(target, 'AndroidManifest.xml')
    app.write(out, encoding='utf-8', xml_declaration=True)
    return out


def strip_tools(element):
    for e in element.iter():
        for key in [k for k in e.attrib if k.startswith('{%s}' % TOOLS)]:
            del e.attrib[key]
    return element


def package_of(lib):
    path = os.path.join(lib, 'AndroidManifest.xml')
    if not os.path.exists(path):
        return None
    return ET.parse(path).getroot().get('package')


def aapt2(*args):
    subprocess.run(['aapt2', *args], check=True)


def main():
    os.makedirs(work, exist_ok=True)
    os.makedirs(os.path.join(target, 'classes'), exist_ok=True)
    libraries = [unpack(a) for a in sorted(os.listdir(aar_dir)) if a.endswith('.aar')]
    manifest = merge_manifests(libraries)
    compiled = os.path.join(target, 'res-compiled')
    os.makedirs(compiled, exist_ok=True)
    zips, packages = [], []
    for lib in libraries:
        res = os.path.join(lib, 'res')
        pkg = package_of(lib)
        if not os.path.isdir(res) or not pkg or os.path.basename(lib).startswith(TEST_ONLY):
            continue
        out = os.path.join(compiled, os.path.basename(lib) + '.zip')
        if newer(out, os.path.join(lib, '.done')):
            aapt2('compile', '--dir', res, '-o', out)
        zips.append(out)
        if pkg not in packages:
            packages.append(pkg)
    app_zip = os.path.join(compiled, 'app.zip')
    if os.path.exists(app_zip):
        os.remove(app_zip)
    aapt2('compile', '--dir', os.path.join(base, 'src/main/res'), '-o', app_zip)
    r_dir = os.path.join(target, 'generated-sources/r')
    args = ['link', '-o', os.path.join(target, 'resources.ap_'), '--manifest', manifest, '-I', framework,
            '--auto-add-overlay', '--java', r_dir, '--extra-packages', ':'.join(packages)]
    for z in zips + [app_zip]:
        args += ['-R', z]
    assets = os.path.join(base, 'src/main/assets')
    if os.path.isdir(assets):
        args += ['-A', assets]
    aapt2(*args)
    config = os.path.join(target, 'test-classes/com/android/tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (manifest, os.path.join(target, 'resources.ap_'), APP_PACKAGE))


main()
