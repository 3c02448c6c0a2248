#!/usr/bin/env bash
# Takes com.gae.scaffolder.plugin.FCMPlugin from the npm package cordova-plugin-fcm (its
# src/android/FCMPlugin.java), as a Cordova build copies it in, into a generated source root.
set -euo pipefail
target=$1
out=$target/generated-sources/fcm/com/gae/scaffolder/plugin
[ -f "$out/FCMPlugin.java" ] && exit 0
work=$target/npm-fcm
mkdir -p "$work" "$out"
(cd "$work" && npm pack --silent cordova-plugin-fcm@2.1.2 >/dev/null && tar xzf cordova-plugin-fcm-2.1.2.tgz package/src/android/FCMPlugin.java)
cp "$work/package/src/android/FCMPlugin.java" "$out/FCMPlugin.java"
