#!/usr/bin/env bash
# Installs what a new machine lacks for the build: Debian's aapt, the framework resources it links
# against, and unzip (Java 17 and Maven come with the machine).
set -euo pipefail
if command -v aapt >/dev/null && command -v unzip >/dev/null \
   && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
apt-get update -qq
DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends aapt android-framework-res unzip
