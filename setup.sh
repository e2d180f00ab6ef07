#!/bin/sh
# Installs what a fresh machine lacks for the build: Debian's aapt, android-framework-res and unzip.
set -e
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null 2>&1; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res unzip
fi
