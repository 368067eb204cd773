#!/system/bin/sh
# Restore: hands ClockworkMod recovery this folder's extendedcommand and reboots into it.
cp /data/data/com.evrorex.su.root.tools/files/restorerom/extendedcommand /cache/recovery/extendedcommand
/data/data/com.evrorex.su.root.tools/files/restorerom/reboot
