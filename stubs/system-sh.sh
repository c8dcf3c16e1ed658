#!/bin/sh
# Stand-in for the device's shell: the app runs its commands through /system/bin/sh, which only
# Android has. This links it to the machine's /bin/sh (run as root).
set -e
mkdir -p /system/bin
ln -sf /bin/sh /system/bin/sh
